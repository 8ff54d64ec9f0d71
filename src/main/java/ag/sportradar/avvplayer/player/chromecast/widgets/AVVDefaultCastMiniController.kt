/*
 * A default mini controller that supplies the avv_cast_minicontroller layout. It finds the title,
 * subtitle, progress bar, play/pause and icon views by id inside the root view passed in by the
 * base class, and it keeps the default drawables.
 */
package ag.sportradar.avvplayer.player.chromecast.widgets

import ag.sportradar.avvplayer.R
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

class AVVDefaultCastMiniController : AVVAbsCastMiniController() {

    override fun getLayoutId(): Int {
        return R.layout.avv_cast_minicontroller
    }

    override fun getTitleTextView(rootView: View): TextView {
        return rootView.findViewById(R.id.title_view)
    }

    override fun getSubTitleTextView(rootView: View): TextView {
        return rootView.findViewById(R.id.subtitle_view)
    }

    override fun getProgressBar(rootView: View): ProgressBar {
        return rootView.findViewById(R.id.progressBar)
    }

    /**
     * Returns a non-null ImageView where the base type allows null, so the toggle is always bound
     * when this layout is used.
     */
    override fun getPlayPause(rootView: View): ImageView {
        return rootView.findViewById(R.id.playPauseButton)
    }

    override fun getIconImageView(rootView: View): ImageView {
        return rootView.findViewById(R.id.icon_view)
    }

    /**
     * Leaves every default drawable in place.
     */
    override fun setDrawables(drawableSet: DrawableSet) {
        // Keeps the default drawables.
    }
}
