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

        CastButtonFactory.setUpMediaRouteButton(
            this,
            findViewById<MediaRouteButton>(R.id.mediaRouteButton)
        )

        val closeButton = findViewById<ImageView>(R.id.closeButton)
        closeButton.setOnClickListener {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.avv_cast_expanded_controller
    }

    override fun getDeviceTextView(): TextView {
        return findViewById(R.id.device_information)
    }

    override fun getPositionTextView(): TextView {
        return findViewById(R.id.start_text)
    }

    override fun getDurationTextView(): TextView {
        return findViewById(R.id.end_text)
    }

    override fun getTitleTextView(): TextView {
        return findViewById(R.id.media_title)
    }

    override fun getSubTitleTextView(): TextView {
        return findViewById(R.id.media_subtitle)
    }

    override fun getBackgroundImageView(): ImageView? {
        return findViewById(R.id.background_image_view)
    }

    override fun getRewindButton(): ImageView? {
        return findViewById(R.id.button_rewind)
    }

    override fun getForwardButton(): ImageView? {
        return findViewById(R.id.button_forward)
    }

    override fun getPlayPause(): ImageView? {
        return findViewById(R.id.button_play_pause_toggle)
    }

    override fun getSeekBar(): SeekBar? {
        return findViewById(R.id.seek_bar)
    }

    override fun setDrawables(drawableSet: DrawableSet) {
        // Keeps the default drawables.
    }

    override fun getMuteButton(): ImageView? {
        return null
    }
}
