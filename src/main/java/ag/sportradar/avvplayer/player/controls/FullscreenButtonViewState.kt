package ag.sportradar.avvplayer.player.controls

import ag.sportradar.avvplayer.player.modes.PlayerMode
import ag.sportradar.avvplayer.player.skin.Skin

import android.view.View
import android.widget.ImageView

/**
 * [AVVPlayerControlBinding.FullscreenButtonState] for the button that toggles between inline and presentation mode.
 *
 * @property view The fullscreen button view.
 * @property skin The skin containing icon and color configurations.
 * @property binding The [AVVPlayerControlBinding] instance associated with the button.
 * @property exitFullscreenDrawable The icon shown in presentation mode.
 * @property enterFullscreenDrawable The icon shown in inline mode.
 */
internal class FullscreenButtonViewState(
    override val view: ImageView,
    private val skin: Skin?,
    private val binding: AVVPlayerControlBinding,
    private val exitFullscreenDrawable: Int,
    private val enterFullscreenDrawable: Int
) : AVVPlayerControlBinding.FullscreenButtonState<ImageView> {

    init {
        skin?.colors?.let { binding.setColorTintToView(view, it.iconButtonPrimary) }
        // A click only asks the mode manager to toggle; the icon follows once the new mode arrives
        // through onStatePresentation or onStateInline.
        view.setOnClickListener { binding.modeManager.toggleMode() }
        // Mode changes are only reported when they happen, so the icon starts from the current mode.
        if (binding.modeManager.getCurrentMode() == PlayerMode.PRESENTATION) onStatePresentation() else onStateInline()
    }

    override fun onStateDisabled() {
        // GONE rather than INVISIBLE, so a disabled button takes no layout space.
        view.visibility = View.GONE
    }

    override fun onStateEnabled() {
        view.visibility = View.VISIBLE
    }

    override fun onStatePresentation() {
        view.setImageResource(exitFullscreenDrawable)
    }

    override fun onStateInline() {
        view.setImageResource(enterFullscreenDrawable)
    }
}
