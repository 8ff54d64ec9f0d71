/*
 * Contract between PreviewFlow and a preview overlay. PreviewFlow creates the view with
 * onCreatePreview and then drives it with countdown and status callbacks. It reads the two
 * interval values to pace the countdown ticks and the status polling.
 */
package ag.sportradar.avvplayer.player.preview

import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.player.metadata.StreamStatus
import ag.sportradar.avvplayer.player.ui.OverlayDelegate
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

interface AVVPreviewOverlayDelegate : OverlayDelegate {

    val statusUpdateIntervalMs: Long
    val countDownIntervallMs: Long

    fun onCreatePreview(parent: ViewGroup, avvConfig: AVVConfig, callback: AVVPreviewCallback): View
    fun onCountdownStarted()
    fun onCountdownTick(millisUntilStart: Long)

    fun onStreamStatusUpdate(status: StreamStatus)
    fun onStreamStatusUpdateFailed()

    fun onKeyDown(keyCode: Int, event: KeyEvent?)

}
