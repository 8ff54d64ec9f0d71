/*
 * Gives the route chooser dialog the app's cast chooser theme. It does this by returning a
 * subclass of the library chooser dialog that is built with that style.
 */
package cyvovio.wrc.ui.chromecast.dialog

import android.content.Context
import android.os.Bundle
import androidx.mediarouter.app.MediaRouteChooserDialogFragment
import cyvovio.wrc.R

class ChromecastChooserDialogFragment : MediaRouteChooserDialogFragment() {

    override fun onCreateChooserDialog(context: Context, savedInstanceState: Bundle?): MediaRouteChooserDialog {
        return MediaRouteChooserDialog(context)
    }

    class MediaRouteChooserDialog(context: Context) :
            androidx.mediarouter.app.MediaRouteChooserDialog(context, R.style.CastChooserDialogTheme)
}
