/*
 * Builds the default debug overlay by inflating a layout and binding ExoPlayer's
 * DebugTextViewHelper to its text view.
 */
package ag.sportradar.avvplayer.player.debug

import ag.sportradar.avvplayer.R

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.util.DebugTextViewHelper

class AVVDefaultDebugViewDelegate : AVVDebugViewDelegate {

    override fun onCreateDebugInfo(parent: ViewGroup, player: SimpleExoPlayer): View =
        LayoutInflater.from(parent.context)
            .inflate(R.layout.avv_video_debug_info, parent, false).also {
                val helper = DebugTextViewHelper(player, it.findViewById<TextView>(R.id.debug_info))
                helper.start()
                // The helper is started at once, started again on each attach and stopped on
                // detach, so the text stops updating while the view is detached.
                it.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) = helper.start()
                    override fun onViewDetachedFromWindow(v: View) = helper.stop()
                })
            }
}
