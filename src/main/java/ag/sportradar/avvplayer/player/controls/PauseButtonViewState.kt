package ag.sportradar.avvplayer.player.controls

import ag.sportradar.avvplayer.player.skin.Skin

import android.widget.ImageView

/**
 * [AVVPlayerControlBinding.PlayButtonState] for the pause button.
 *
 * @property view The pause button view.
 * @property skin The skin containing icon and color configurations.
 * @property binding The [AVVPlayerControlBinding] instance associated with the pause button.
 */
internal class PauseButtonViewState(
    override val view: ImageView,
    private val skin: Skin?,
    private val binding: AVVPlayerControlBinding
) : AVVPlayerControlBinding.PlayButtonState<ImageView> {

    init {
        skin?.colors?.let { binding.setColorTintToView(view, it.iconButtonPrimary) }
    }

    /**
     * Enabling and disabling leave this button alone; only the playing and paused states change
     * it.
     */
    override fun onStateDisabled() {
    }

    override fun onStateEnabled() {
    }

    /**
     * While the content is playing, a click notifies the observers and pauses the media.
     */
    override fun onStatePlaying() {
        view.setOnClickListener {
            // Observers hear of the click before the media session is asked to pause.
            binding.playerControlObservers.forEach { it.onPauseClicked() }
            binding.mediaSession.pause()
        }
    }

    /**
     * While the content is paused, the click listener is removed.
     */
    override fun onStatePaused() {
        view.setOnClickListener(null)
    }
}
