/*
 * Maps device orientation to player mode on phone-sized devices: landscape enters presentation
 * mode and portrait leaves it, while tablets and presentation-only players keep their current
 * mode.
 */
package ag.sportradar.avvplayer.player.modes

import ag.sportradar.avvplayer.R
import android.content.Context

class AVVDefaultOrientationBehavior : AVVOrientationBehaviorDelegate {
    override fun onOrientationLandscape(context: Context, modeControllable: AVVModeControllable) {
        if (modeControllable.presentationModeOnly()) return

        // avv_isTablet is a boolean resource, so its value can differ between device
        // configurations; when it is true, rotating changes nothing.
        if (!context.resources.getBoolean(R.bool.avv_isTablet)) {
            modeControllable.enterPresentationMode()
        }
    }

    override fun onOrientationPortrait(context: Context, modeControllable: AVVModeControllable) {
        if (modeControllable.presentationModeOnly()) return

        if (!context.resources.getBoolean(R.bool.avv_isTablet)) {
            modeControllable.exitPresentationMode()
        }
    }
}
