/*
 * Builds the standard preview screen: stream image, title, and either a play button or a status
 * text chosen from the stream status in the config. onCreatePreview fills root, callback and
 * context, and every other method reads them, so it must run first. composeStatusTexts alone
 * decides between the two visible states. It is reused for later status updates and for failures,
 * and with autoPlay on, a status other than PRE or POST ends the preview at once. The play button,
 * the media play/pause key and the D-pad center key all end the preview through finishPreview.
 */
package ag.sportradar.avvplayer.player.preview

import ag.sportradar.avvplayer.R
import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.player.metadata.AVVDate
import ag.sportradar.avvplayer.player.metadata.StreamStatus
import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso

open class AVVDefaultPreviewOverlay : AVVPreviewOverlayDelegate {

    override val statusUpdateIntervalMs: Long = 60 * 1000

    /**
     * Ticks come one second apart, but onCountdownTick here draws nothing.
     */
    override val countDownIntervallMs: Long = 1000

    lateinit var root: View

    lateinit var callback: AVVPreviewCallback

    lateinit var context: Context

    /**
     * Taken from the config's playback options. In composeStatusTexts it decides whether a
     * playable status ends the preview or shows the play button.
     */
    private var autoPlay: Boolean = false

    override fun onCreatePreview(parent: ViewGroup, avvConfig: AVVConfig,
                                 callback: AVVPreviewCallback): View {

        val inflater = LayoutInflater.from(parent.context)
        root = inflater.inflate(R.layout.avv_preview_default, parent, false)
        this.callback = callback
        this.autoPlay = avvConfig.playbackOptions.autoPlay
        this.context = parent.context

        if (avvConfig.streamMetaData.image.isNotEmpty()) {
            Picasso.get().load(avvConfig.streamMetaData.image).into(root.findViewById<ImageView>(R.id.previewImage))
        }

        root.findViewById<ImageView>(R.id.previewPlay).setOnClickListener {
            callback.finishPreview()
        }

        root.findViewById<TextView>(R.id.previewTitle).text = avvConfig.streamMetaData.title

        composeStatusTexts(avvConfig.streamMetaData.status, avvConfig.streamMetaData.date)

        return root
    }

    /**
     * Shows either the play button or the starts-in text, never both. For PRE, the text comes from
     * stream_starts_at with the date formatted by preview_date_pattern. POST shows the ended text.
     * Any other status either calls finishPreview at once (autoPlay) or shows the play button.
     */
    private fun composeStatusTexts(status: StreamStatus, date: AVVDate?) {

        when (status) {

            StreamStatus.PRE -> {
                val pattern = context.getString(R.string.preview_date_pattern)

                // A null date gives an empty parameter, so the text is built without a date.
                val textParam = date.getDateString(pattern)

                root.findViewById<ImageView>(R.id.previewPlay).visibility = View.GONE
                root.findViewById<TextView>(R.id.previewStartsIn).visibility = View.VISIBLE
                root.findViewById<TextView>(R.id.previewStartsIn).text =
                    context.getString(R.string.stream_starts_at, textParam)
            }

            StreamStatus.POST -> {
                root.findViewById<ImageView>(R.id.previewPlay).visibility = View.GONE
                root.findViewById<TextView>(R.id.previewStartsIn).visibility = View.VISIBLE
                root.findViewById<TextView>(R.id.previewStartsIn).text =
                    context.getString(R.string.stream_has_ended)
            }

            else -> {
                // When reached from onCreatePreview, this calls finishPreview before the view has
                // been returned to the caller.
                if (autoPlay) {
                    callback.finishPreview()
                } else {
                    root.findViewById<ImageView>(R.id.previewPlay).visibility = View.VISIBLE
                    root.findViewById<TextView>(R.id.previewStartsIn).visibility = View.GONE
                }
            }

        }
    }

    /**
     * A missing date gives an empty string instead of throwing.
     */
    private fun AVVDate?.getDateString(pattern: String) = this?.printDate(pattern) ?: ""

    override fun onCountdownStarted() {
        root.findViewById<ImageView>(R.id.previewPlay).visibility = View.GONE
        root.findViewById<TextView>(R.id.previewStartsIn).visibility = View.VISIBLE
    }

    /**
     * Ticks are ignored; the text set earlier stays until a status update arrives.
     */
    override fun onCountdownTick(millisUntilStart: Long) {}

    override fun onStreamStatusUpdate(status: StreamStatus) {

        // A PRE update replaces the start date with a "starts shortly" text. Other statuses
        // rebuild the screen with no date, so with autoPlay a switch to LIVE ends the preview.
        if (status == StreamStatus.PRE) {
            root.findViewById<TextView>(R.id.previewStartsIn).text =
                context.getString(R.string.stream_will_start_shortly)
        } else {
            composeStatusTexts(status, null)
        }
    }

    override fun onStreamStatusUpdateFailed() {
        // A failed update is treated as LIVE: the user gets the play button, or with autoPlay the
        // preview ends.
        composeStatusTexts(StreamStatus.LIVE, null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?) {
        // All other key codes are ignored.
        when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_DPAD_CENTER -> {
                callback.finishPreview()
            }
        }
    }
}
