package ag.sportradar.avvplayer.player.controls

import ag.sportradar.avvplayer.player.skin.Skin

import android.view.View
import android.widget.ImageView

/**
 * [AVVPlayerControlBinding.PlayButtonState] for a single button that toggles between play and pause.
 *
 * @property view The play/pause button view.
 * @property skin The skin containing icon and color configurations.
 * @property binding The [AVVPlayerControlBinding] instance associated with the button.
 * @property pauseDrawable The icon shown while the content is playing.
 * @property playDrawable The icon shown while the content is paused.
 */
internal class PlayPauseButtonViewState(
    override val view: ImageView,
    private val skin: Skin?,
    private val binding: AVVPlayerControlBinding,
    private val pauseDrawable: Int,
    private val playDrawable: Int
) : AVVPlayerControlBinding.PlayButtonState<ImageView> {

    init {
        skin?.colors?.let { binding.setColorTintToView(view, it.iconButtonPrimary) }
    }

    /**
     * Hides the button, e.g. when the content has ended.
     */
    override fun onStateDisabled() {
        // The listener goes with the button, so no play or pause action stays attached while
        // disabled.
        view.setOnClickListener(null)
        view.visibility = View.GONE
    }

    override fun onStateEnabled() {
        view.visibility = View.VISIBLE
    }

    /**
     * While the content is playing, the button shows the pause icon and a click pauses the media.
     */
    override fun onStatePlaying() {
        // Every playing or paused update shows the button again, so it comes back after
        // onStateDisabled without a separate enabled call.
        onStateEnabled()
        view.setImageResource(pauseDrawable)
        // Setting a new listener replaces the old one, so only the pause or the play action is
        // attached at a time.
        view.setOnClickListener {
            binding.playerControlObservers.forEach { it.onPauseClicked() }
            binding.mediaSession.pause()
        }
    }

    /**
     * While the content is paused, the button shows the play icon and a click plays the media.
     */
    override fun onStatePaused() {
        onStateEnabled()
        view.setImageResource(playDrawable)
        view.setOnClickListener {
            binding.playerControlObservers.forEach { it.onPlayClicked() }
            binding.mediaSession.play()
        }
    }
}
