/*
 * Declares three no-argument activity lifecycle hooks, which MediaSessionController inherits.
 */
package ag.sportradar.avvplayer.player.mediasession

interface ActivityLifeCycleCallbacks {
    fun onActivityResumed()
    fun onActivityPaused()
    fun onActivityDestroyed()
}
