package ag.sportradar.avvplayer.player.controls

import ag.sportradar.avvplayer.player.skin.Skin

import android.widget.ImageView

/**
 * [AVVPlayerControlBinding.PlayButtonState] for the play button.
 *
 * @property view The play button view.
 * @property skin The skin containing icon and color configurations.
 * @property binding The [AVVPlayerControlBinding] instance associated with the play button.
 */
internal class PlayButtonViewState(
    override val view: ImageView,
    private val skin: Skin?,
    private val binding: AVVPlayerControlBinding
) : AVVPlayerControlBinding.PlayButtonState<ImageView> {

    init {
        skin?.let { binding.setColorTintToView(view, it.colors.iconButtonPrimary) }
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
     * While the content is playing, the click listener is removed.
     */
    override fun onStatePlaying() {
        // Without a listener, a click while playing does nothing.
        view.setOnClickListener(null)
    }

    /**
     * While the content is paused, a click notifies the observers and plays the media.
     */
    override fun onStatePaused() {
        view.setOnClickListener {
            // Observers are notified before the media session starts playback.
            binding.playerControlObservers.forEach { it.onPlayClicked() }
            binding.mediaSession.play()
        }
    }
}
