package ag.sportradar.avvplayer.player.controls

import ag.sportradar.avvplayer.player.skin.Skin

import android.view.View
import android.widget.ImageView

/**
 * [AVVPlayerControlBinding.ReplayButtonState] for the replay button.
 *
 * @property view The replay button view.
 * @property skin The skin containing icon and color configurations.
 * @property binding The [AVVPlayerControlBinding] instance associated with the replay button.
 */
internal class ReplayButtonViewState(
    override val view: ImageView,
    private val skin: Skin?,
    private val binding: AVVPlayerControlBinding
) : AVVPlayerControlBinding.ReplayButtonState<ImageView> {

    init {
        skin?.colors?.let { colors ->
            binding.setColorTintToView(view, colors.iconButtonPrimary)
        }
    }

    /**
     * Shows the replay button and lets a click restart the media.
     */
    override fun onStateEnabled() {
        view.setOnClickListener {
            // Unlike play and pause, a replay click is not reported to the control observers.
            binding.mediaSession.replay()
        }
        view.visibility = View.VISIBLE
    }

    /**
     * Removes the click listener and hides the replay button.
     */
    override fun onStateDisabled() {
        // Dropping the listener keeps a hidden button from restarting the media.
        view.setOnClickListener(null)
        view.visibility = View.GONE
    }
}
