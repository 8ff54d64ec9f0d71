/*
 * A Cast mini-controller fragment. onCreateView inflates a layout chosen by the subclass and binds
 * its title, subtitle, play/pause toggle, thumbnail and click behaviour to the Cast session
 * through a UIMediaController, which onDestroyView disposes. Progress takes a separate path:
 * between onResume and onPause the fragment listens to the AVVCastConnection singleton, and it
 * feeds each update into a ProgressPresentation. That presentation calls back
 * onMediaProgressUiUpdate, which turns the time bar values into a percentage for the progress bar.
 * Subclasses supply the layout id and its views, and they may replace the toggle icons.
 */
package ag.sportradar.avvplayer.player.chromecast.widgets

import ag.sportradar.avvplayer.R
import ag.sportradar.avvplayer.player.chromecast.connection.AVVCastConnection
import ag.sportradar.avvplayer.player.chromecast.connection.AVVCastMediaProgress
import ag.sportradar.avvplayer.player.chromecast.connection.AVVCastMediaProgressListener
import ag.sportradar.avvplayer.player.controls.progress.MediaProgressUIValues
import ag.sportradar.avvplayer.player.controls.progress.MediaProgressUiUpdateListener
import ag.sportradar.avvplayer.player.controls.progress.ProgressPresentation
import ag.sportradar.avvplayer.util.AVVLog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.media.ImageHints
import com.google.android.gms.cast.framework.media.ImagePicker
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController

abstract class AVVAbsCastMiniController : Fragment(),
    AVVCastMediaProgressListener,
    MediaProgressUiUpdateListener {

    // Drawable resources used by the play/pause toggle.
    inner class DrawableSet(
        var playDrawable: Int = R.drawable.cast_ic_mini_controller_play,
        var pauseDrawable: Int = R.drawable.cast_ic_mini_controller_pause,
        var stopDrawable: Int = R.drawable.cast_ic_mini_controller_stop,
    )

    /**
     * Starts with the default icons, and onCreateView hands it to setDrawables before the toggle
     * is bound, so changes a subclass makes there take effect.
     */
    private val drawableSet = DrawableSet()

    abstract fun getLayoutId(): Int

    abstract fun getTitleTextView(rootView: View): TextView
    abstract fun getSubTitleTextView(rootView: View): TextView
    abstract fun getProgressBar(rootView: View): ProgressBar
    /**
     * May return null, and then no play/pause toggle is bound.
     */
    abstract fun getPlayPause(rootView: View): ImageView?
    abstract fun getIconImageView(rootView: View): ImageView
    /**
     * Called on every onCreateView. Overrides change the fields of the given set rather than
     * return a new one.
     */
    abstract fun setDrawables(drawableSet: DrawableSet)

    /**
     * Stored for onMediaProgressUiUpdate. It stays null until the first onCreateView.
     */
    private var progressBar: ProgressBar? = null
    private var uiMediaController: UIMediaController? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Needs the hosting activity. Without one, the controller is null and every binding below
        // is skipped, so the view stays GONE.
        uiMediaController = activity?.let {
            UIMediaController(it)
        }

        // Inflate the mini controller view.
        val view = inflater.inflate(getLayoutId(), container, false)
        view.visibility = View.GONE

        setDrawables(drawableSet)

        progressBar = getProgressBar(view)
        // From here on the Cast session decides whether the root is shown, and it uses GONE when
        // there is no media.
        uiMediaController?.bindViewVisibilityToMediaSession(view, View.GONE)

        uiMediaController?.bindTextViewToMetadataOfCurrentItem(
            getTitleTextView(view),
            MediaMetadata.KEY_TITLE
        )

        uiMediaController?.bindTextViewToSmartSubtitle(
            getSubTitleTextView(view)
        )

        // An open hook whose default opens the expanded controller when the root is tapped.
        setRootViewClickBehaviour(view, uiMediaController)

        context?.let {
            // The drawables are forced non-null, so each id in drawableSet must resolve to a
            // drawable or this throws.
            getPlayPause(view)?.let { playPauseImageView ->
                uiMediaController?.bindImageViewToPlayPauseToggle(
                    playPauseImageView,
                    ContextCompat.getDrawable(requireContext(),drawableSet.playDrawable)!!,
                    ContextCompat.getDrawable(requireContext(),drawableSet.pauseDrawable)!!,
                    ContextCompat.getDrawable(requireContext(),drawableSet.stopDrawable)!!,
                    ProgressBar(it),
                    true // hide the button while loading.
                )
            }
        }

        // Pixel sizes that ask the Cast image picker for a thumbnail matching the icon view.
        val width =
            resources.getDimensionPixelSize(R.dimen.cast_mini_controller_icon_width)

        val height =
            resources.getDimensionPixelSize(R.dimen.cast_mini_controller_icon_height)

        // Bind the album Art image view to the current media item.
        uiMediaController?.bindImageViewToImageOfCurrentItem(
            getIconImageView(view),
            ImageHints(
                ImagePicker.IMAGE_TYPE_MINI_CONTROLLER_THUMBNAIL,
                width,
                height
            ),
            R.drawable.cast_album_art_placeholder
        )

        return view
    }

    open fun setRootViewClickBehaviour(rootView: View, uiMediaController: UIMediaController?) {
        uiMediaController?.bindViewToLaunchExpandedController(rootView)
    }

    override fun onDestroyView() {
        // Releases the bindings and drops the controller, so the next onCreateView builds a new
        // one for its new view.
        uiMediaController?.dispose()
        uiMediaController = null
        super.onDestroyView()
    }

    override fun onPause() {
        // Unregistering on pause and registering on resume means progress only arrives while the
        // fragment is resumed.
        AVVCastConnection.getInstance().removeMediaProgressListener(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        AVVCastConnection.getInstance().addMediaProgressListener(this)
    }

    /**
     * The presentation reports its computed values back to this fragment through
     * onMediaProgressUiUpdate.
     */
    private val progressPresentation = ProgressPresentation(this)

    override fun onCastMediaProgressUpdate(progress: AVVCastMediaProgress) {
        AVVLog.d(javaClass.simpleName, progress.toString())

        // Distribution type and start date are set before onMediaProgressChanged so that this
        // update is computed with them; buffer progress is always passed as 0.
        progressPresentation.distributionType = progress.distributionType
        progressPresentation.streamStartDate = progress.scheduledFor
        progressPresentation.onMediaProgressChanged(
            progressMs = progress.currentPosition,
            bufferProgressMs = 0L,
            durationMs = progress.duration,
            streamType = progress.streamType,
            currentMillis = System.currentTimeMillis()
        )
    }

    override fun onMediaProgressUiUpdate(values: MediaProgressUIValues) {
        // For example, progress 30000 over duration 120000 gives 25. A duration of 0 divides to
        // NaN (which becomes 0) or to infinity (which becomes Int.MAX_VALUE). The result assumes
        // the bar's range is 0 to 100.
        val progressPercentage =
            (((values.getTimeBarProgress()).toDouble() / values.getTimeBarDuration().toDouble()) * 100).toInt()

        progressBar?.progress = progressPercentage
    }
}
