/*
 * Media route button that installs the themed dialog factory in every constructor. Whether it is
 * built in code or inflated from XML, its chooser and controller dialogs are the themed ones.
 */
package cyvovio.wrc.ui.chromecast.mediaroute

import android.content.Context
import android.util.AttributeSet
import androidx.mediarouter.app.MediaRouteButton
import cyvovio.wrc.ui.chromecast.dialog.ChromecastDialogFactory

class ChromecastButton : MediaRouteButton {
    private val chromecastDialogFactory = ChromecastDialogFactory()

    constructor(context: Context) : super(context) {
        dialogFactory = chromecastDialogFactory
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        dialogFactory = chromecastDialogFactory
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        dialogFactory = chromecastDialogFactory
    }
}
