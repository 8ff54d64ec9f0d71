package ag.sportradar.avvplayer.player.controls

import ag.sportradar.avvplayer.player.skin.Skin

import android.view.View
import android.widget.ImageView

/**
 * Live indicator state which shows the live or DVR state by switching drawables.
 *
 * @property view The ImageView representing the live indicator.
 * @property skin The skin containing color configurations.
 * @property liveDrawable The drawable resource for live state.
 * @property dvrDrawable The drawable resource for DVR state.
 */
internal class DrawableLiveIndicatorViewState(
    override val view: ImageView,
    private val skin: Skin?,
    private val binding: AVVPlayerControlBinding,
    private val liveDrawable: Int,
    private val dvrDrawable: Int
) : AVVPlayerControlBinding.LiveIndicatorButtonState<ImageView> {

    init {
        // Bind skin to view colors if skin is provided
        skin?.let {
            binding.setColorTintToView(view, it.colors.iconButtonPrimary)
        }
    }

    override fun onStateDisabled() {
        // Visibility is written only when it changes, so repeated state calls leave the view
        // untouched.
        if (view.visibility != View.GONE) {
            view.visibility = View.GONE
        }
    }

    override fun onStateEnabled() {
        if (view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
        }
    }

    override fun onStateLive() {
        // Live and DVR only swap the image; visibility is left to the enabled and disabled states.
        view.setImageResource(liveDrawable)
    }

    override fun onStateDVR() {
        view.setImageResource(dvrDrawable)
    }
}
