/*
 * Adds placing the player view and releasing mode resources to mode control.
 */
package ag.sportradar.avvplayer.player.modes

interface ModeManager : AVVModeControllable {
    fun setPlayerViewToContainer()
    fun release()
}
