/*
 * Hands the media route button the themed chooser and controller dialog fragments, so both cast
 * dialogs opened from the button use the app's styles.
 */
package cyvovio.wrc.ui.chromecast.dialog

import androidx.mediarouter.app.MediaRouteChooserDialogFragment
import androidx.mediarouter.app.MediaRouteControllerDialogFragment
import androidx.mediarouter.app.MediaRouteDialogFactory

class ChromecastDialogFactory : MediaRouteDialogFactory() {

    override fun onCreateChooserDialogFragment(): MediaRouteChooserDialogFragment {
        return ChromecastChooserDialogFragment()
    }

    override fun onCreateControllerDialogFragment(): MediaRouteControllerDialogFragment {
        return ChromecastControllerDialogFragment()
    }
}
