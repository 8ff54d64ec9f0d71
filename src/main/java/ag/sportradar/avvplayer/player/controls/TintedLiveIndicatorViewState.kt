package ag.sportradar.avvplayer.player.controls

import ag.sportradar.avvplayer.player.skin.AVVColor
import ag.sportradar.avvplayer.player.skin.Skin

import android.view.View
import android.widget.ImageView

/**
 * Live indicator state which shows the live or DVR state by tinting the indicator.
 */
internal class TintedLiveIndicatorViewState(
    override val view: ImageView,
    private val binding: AVVPlayerControlBinding,
    private val skin: Skin
) : AVVPlayerControlBinding.LiveIndicatorButtonState<ImageView> {

    /**
     * Until onStateLive or onStateDVR is called, the indicator keeps the primary icon tint.
     */
    init {
        // Set the color tint for the icon buttons
        binding.setColorTintToView(view, skin.colors.iconButtonPrimary)
    }

    /**
     * Hides the live badge by setting its visibility to `GONE`.
     * If the view is already hidden, no action is taken.
     */
    override fun onStateDisabled() {
        if (view.visibility != View.GONE) {
            view.visibility = View.GONE
        }
    }

    /**
     * Shows the live badge by setting its visibility to `VISIBLE`.
     * If the view is already visible, no action is taken.
     */
    override fun onStateEnabled() {
        if (view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
        }
    }

    /**
     * Sets the live badge to indicate that the stream is live.
     */
    override fun onStateLive() {
        // Live and DVR differ only in tint: the skin's slider colour when live, fixed grey in DVR.
        binding.setColorTintToView(view, skin.colors.slider)
    }

    /**
     * Sets the live badge to indicate that the stream is in DVR (Digital Video Recording) mode.
     */
    override fun onStateDVR() {
        binding.setColorTintToView(view, AVVColor.GREY)
    }
}
