package ag.sportradar.avvplayer.player.loadingindicator

import ag.sportradar.avvplayer.player.ui.OverlayDelegate
import android.view.View
import android.view.ViewGroup

/**
 * Interface to provide custom loading indicator view.
 */
interface AVVLoadingIndicatorOverlayDelegate : OverlayDelegate {

    /**
     * Inflate the loading indicator view.
     *
     * @param parent ViewGroup in which the view is added. @see ViewGroup
     * @return Inflated view
     */
    fun onCreateLoadingIndicator(parent: ViewGroup): View
}
