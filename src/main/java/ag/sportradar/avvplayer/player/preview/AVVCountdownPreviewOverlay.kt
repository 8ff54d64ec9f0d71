/*
 * Builds a preview screen that shows the stream image and a play button, then swaps the button for
 * a raw millisecond countdown text while a countdown runs. onCreatePreview inflates the view and
 * stores it in root, so it must run before any other callback. Tapping play ends the preview
 * through the callback's finishPreview. A failed status update brings the play button back and
 * hides the countdown.
 */
package ag.sportradar.avvplayer.player.preview

import ag.sportradar.avvplayer.R
import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.player.metadata.StreamStatus
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso

class AVVCountdownPreviewOverlay : AVVPreviewOverlayDelegate {

    /**
     * 60 * 1000 ms gives one status poll a minute; PreviewFlow passes it to
     * StreamStatusObservable.
     */
    override val statusUpdateIntervalMs: Long = 60 * 1000

    /**
     * Ticks are requested 1 ms apart, and PreviewFlow passes this value to CountdownObservable.
     */
    override val countDownIntervallMs: Long = 1

    lateinit var root: View

    override fun onCreatePreview(parent: ViewGroup, avvConfig: AVVConfig,
                                 callback: AVVPreviewCallback): View {

        val inflater = LayoutInflater.from(parent.context)
        root = inflater.inflate(R.layout.avv_preview_countdown, parent, false)

        if (avvConfig.streamMetaData.image.isNotEmpty()) {
            Picasso.get().load(avvConfig.streamMetaData.image).into(root.findViewById<ImageView>(R.id.previewImage))
        }

        root.findViewById<ImageView>(R.id.previewPlay).setOnClickListener { callback.finishPreview() }

        return root
    }

    override fun onCountdownStarted() {
        root.findViewById<ImageView>(R.id.previewPlay).visibility = View.GONE
        root.findViewById<TextView>(R.id.previewCountdown).visibility = View.VISIBLE
    }

    override fun onCountdownTick(millisUntilStart: Long) {
        // Shows the remaining time unformatted, so 90000 is shown as "90000 ms until start".
        root.findViewById<TextView>(R.id.previewCountdown).text = "$millisUntilStart ms until start"
    }

    override fun onStreamStatusUpdate(status: StreamStatus) {
        // Any status other than LIVE shows the waiting text, including POST.
        if (status != StreamStatus.LIVE) {
            root.findViewById<TextView>(R.id.previewCountdown).text = "Starting any minute now"
        } else {
            root.findViewById<TextView>(R.id.previewCountdown).text = "LIVE"
        }
    }

    override fun onStreamStatusUpdateFailed() {
        root.findViewById<ImageView>(R.id.previewPlay).visibility = View.VISIBLE
        root.findViewById<TextView>(R.id.previewCountdown).visibility = View.GONE
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?) {}
}
