/*
 * Lets ConfigAdaptation ask whether a cast receiver id is set, without using the Cast framework
 * itself.
 */
package ag.sportradar.avvplayer.config

interface ConfigValidationAdapter {

    fun hasCastReceiverId(): Boolean
}
