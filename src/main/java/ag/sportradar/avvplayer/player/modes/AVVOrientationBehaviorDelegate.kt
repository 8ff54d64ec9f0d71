package ag.sportradar.avvplayer.player.modes

import android.content.Context

/**
 * Decides how the player mode reacts to device orientation changes.
 */
interface AVVOrientationBehaviorDelegate {
    /**
     * Both callbacks receive the controllable, so the implementation decides whether the mode
     * changes.
     */
    fun onOrientationLandscape(context: Context, modeControllable: AVVModeControllable)
    fun onOrientationPortrait(context: Context, modeControllable: AVVModeControllable)
}
