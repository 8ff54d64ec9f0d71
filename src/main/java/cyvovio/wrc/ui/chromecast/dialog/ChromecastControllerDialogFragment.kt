/*
 * Gives the route controller dialog the app's cast controller theme. The controller dialog is the
 * one shown for a connected route, and the theme is applied by returning a subclass built with
 * that style.
 */
package cyvovio.wrc.ui.chromecast.dialog

import android.content.Context
import android.os.Bundle
import androidx.mediarouter.app.MediaRouteControllerDialog
import androidx.mediarouter.app.MediaRouteControllerDialogFragment
import cyvovio.wrc.R

class ChromecastControllerDialogFragment : MediaRouteControllerDialogFragment() {

    override fun onCreateControllerDialog(context: Context, savedInstanceState: Bundle?): MediaRouteControllerDialog {
        return ChromecastControllerDialog(context)
    }

    class ChromecastControllerDialog(context: Context) :
            MediaRouteControllerDialog(context, R.style.CastControllerDialogTheme)
}
