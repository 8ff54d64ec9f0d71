/*
 * A default full-screen expanded controller built on AVVAbsCastExpandedController. It picks a
 * light theme with no action bar and the avv_cast_expanded_controller layout, and returns each
 * view the base class asks for by looking up an id in that layout. After the base setup, onCreate
 * connects the route button to the Cast framework and makes the close button finish the activity.
 */
package ag.sportradar.avvplayer.player.chromecast.widgets

import ag.sportradar.avvplayer.R
import android.os.Bundle
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastButtonFactory

class AVVDefaultCastExpandedController : AVVAbsCastExpandedController() {
    override fun getThemeStyleRes(): Int {
        return R.style.Theme_AppCompat_Light_NoActionBar
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)

        // Runs after super.onCreate, because these lookups need the content view already in place.
        CastButtonFactory.setUpMediaRouteButton(
            this,
            findViewById<MediaRouteButton>(R.id.mediaRouteButton)
        )

        val closeButton = findViewById<ImageView>(R.id.closeButton)
        // The safe call means a layout without a close button simply gets no listener.
        closeButton?.setOnClickListener {
            finish()
        }
    }

    override val layoutId: Int get() {
        return R.layout.avv_cast_expanded_controller
    }

    /**
     * Each getter calls findViewById on every access instead of caching, and returns null when the
     * id is missing from the layout.
     */
    override val deviceTextView: TextView? get() {
        return findViewById(R.id.device_information)
    }

    override val positionTextView: TextView? get() {
        return findViewById(R.id.start_text)
    }

    override val durationTextView: TextView? get() {
        return findViewById(R.id.end_text)
    }

    override val titleTextView: TextView? get() {
        return findViewById(R.id.media_title)
    }

    override val subTitleTextView: TextView? get() {
        return findViewById(R.id.media_subtitle)
    }

    override val backgroundImageView: ImageView? get() {
        return findViewById(R.id.background_image_view)
    }

    override val rewindButton: ImageView? get() {
        return findViewById(R.id.button_rewind)
    }

    override val forwardButton: ImageView? get() {
        return findViewById(R.id.button_forward)
    }

    override val playPause: ImageView? get() {
        return findViewById(R.id.button_play_pause_toggle)
    }

    override val seekBar: SeekBar? get() {
        return findViewById(R.id.seek_bar)
    }

    /**
     * Leaves every drawable in the set unchanged.
     */
    override fun setDrawables(drawableSet: DrawableSet) {
        // Keeps the default drawables.
    }

    /**
     * This layout has no mute button, so null is returned.
     */
    override val muteButton: ImageView? get() {
        return null
    }
}
