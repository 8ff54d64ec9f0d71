package ag.sportradar.avvplayer.player.loadingindicator

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * The default loading indicator: an indeterminate progress bar in the center of the player.
 */
class AVVDefaultLoadingIndicatorOverlay : AVVLoadingIndicatorOverlayDelegate {

    override fun onCreateLoadingIndicator(parent: ViewGroup): View =
        FrameLayout(parent.context).apply {
            addView(ProgressBar(parent.context).apply { isIndeterminate = true },
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
}
