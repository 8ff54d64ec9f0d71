/*
 * An abstract activity that shows expanded controls for media playing on a cast device. onCreate
 * inflates the subclass layout, lets the subclass change drawable ids, binds play/pause and mute
 * to the Cast UIMediaController, and sends skip and seek-bar actions to the AVVCastConnection
 * singleton. While the activity is resumed, progress updates from that connection go into
 * ProgressPresentation, which is handed this activity, a MediaProgressUiUpdateListener;
 * onMediaProgressUiUpdate then fills the text views and seek bar. The isSeeking flag is shared
 * between the seek bar listener and incoming progress, so a drag is not overwritten by remote
 * updates.
 */
package ag.sportradar.avvplayer.player.chromecast.widgets

import ag.sportradar.avvplayer.R
import ag.sportradar.avvplayer.player.chromecast.connection.AVVCastConnection
import ag.sportradar.avvplayer.player.chromecast.connection.AVVCastConnectionListener
import ag.sportradar.avvplayer.player.chromecast.connection.AVVCastMediaProgress
import ag.sportradar.avvplayer.player.chromecast.connection.AVVCastMediaProgressListener
import ag.sportradar.avvplayer.player.controls.progress.LiveIndicatorState
import ag.sportradar.avvplayer.player.controls.progress.MediaProgressUIValues
import ag.sportradar.avvplayer.player.controls.progress.MediaProgressUiUpdateListener
import ag.sportradar.avvplayer.player.controls.progress.ProgressPresentation

import android.content.res.Resources
import android.os.Bundle
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController
import com.squareup.picasso.Picasso

@Suppress("MemberVisibilityCanBePrivate")
abstract class AVVAbsCastExpandedController : AppCompatActivity(), AVVCastMediaProgressListener,
    MediaProgressUiUpdateListener, AVVCastConnectionListener {

    /**
     * Skip step in milliseconds: 20000 (20 s) until the first progress update replaces it, e.g.
     * seekButtonSeconds 10 gives 10000.
     */
    private var skipMs: Long = 20000

    /**
     * Read from the shared CastContext on every access, so no session reference is kept between
     * calls.
     */
    protected val sessionManager: SessionManager?
        get() = CastContext.getSharedInstance(this).sessionManager

    /**
     * The !! throws if the shared context has no session manager.
     */
    private val currentCastSession: CastSession?
        get() = sessionManager!!.currentCastSession

    private val remoteMediaClient: RemoteMediaClient?
        get() = currentCastSession?.remoteMediaClient

    /**
     * One listener instance keeps newPosition between drag events and release.
     */
    private val videoSeekBarChangeListener = VideoSeekBarChangeListener()

    private val drawableSet = DrawableSet()

    /**
     * True while the user drags the seek bar; progress updates are then not presented, so the
     * thumb stays under the finger.
     */
    private var isSeeking = false

    /**
     * Lazy, so it is built on first use from an activity that is already fully constructed.
     */
    private val progressPresentation by lazy { ProgressPresentation(this) }

    /**
     * All subclass views are nullable and every use is null-checked, so a layout may leave any
     * control out.
     */
    abstract val playPause: ImageView?

    abstract val muteButton: ImageView?

    abstract val forwardButton: ImageView?

    abstract val rewindButton: ImageView?

    abstract val seekBar: SeekBar?

    abstract val backgroundImageView: ImageView?

    abstract fun setDrawables(drawableSet: DrawableSet)

    /**
     * Shows either the live label or the readable duration, chosen in onMediaProgressUiUpdate.
     */
    abstract val durationTextView: TextView?

    abstract val positionTextView: TextView?

    abstract val titleTextView: TextView?

    abstract val subTitleTextView: TextView?

    abstract val deviceTextView: TextView?

    abstract val layoutId: Int

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)

        // With no session or media client there is nothing to control, so the activity is asked to
        // close.
        if (currentCastSession == null || remoteMediaClient == null) {
            finish()
        }

        setContentView(layoutId)

        // Keeps the bound play/pause and mute views in step with the remote player state.
        val controller = UIMediaController(this)

        // Called before any drawable id is read, so subclass overrides apply to every image set
        // below.
        setDrawables(drawableSet)

        muteButton?.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                drawableSet.muteDrawable
            )
        )
        forwardButton?.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                drawableSet.forwardDrawable
            )
        )
        rewindButton?.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                drawableSet.rewindDrawable
            )
        )

        // The !! requires every play, pause and stop id to resolve to a drawable.
        playPause?.let { playPause ->
            val playDrawable =
                ContextCompat.getDrawable(this, drawableSet.playDrawable)!!
            val pauseDrawable =
                ContextCompat.getDrawable(this, drawableSet.pauseDrawable)!!
            val stopDrawable =
                ContextCompat.getDrawable(this, drawableSet.stopDrawable)!!
            // No loading view is passed.
            controller.bindImageViewToPlayPauseToggle(
                playPause,
                playDrawable,
                pauseDrawable,
                stopDrawable,
                null,
                false
            )
        }
        muteButton?.let { mute ->
            controller.bindImageViewToMuteToggle(mute)
        }
        // The skip amount comes from the current UI values; clicks before the first values exist
        // send nothing.
        forwardButton?.setOnClickListener {
            progressPresentation.mediaProgressUIValues?.let {
                AVVCastConnection.instance.seekForward(it.getSkipForwardMs(skipMs))
            }
        }
        rewindButton?.setOnClickListener {
            progressPresentation.mediaProgressUIValues?.let {
                AVVCastConnection.instance.seekBackward(it.getSkipBackwardsMs(skipMs))
            }
        }

        // Drags are sent on release as a seekTo on the cast connection.
        seekBar?.setOnSeekBarChangeListener(videoSeekBarChangeListener)

        setDeviceTitle()
        setBackgroundImage()
        setTitle()
        setSubTitle()
    }

    /**
     * Listeners are removed here and added in onResume, so updates arrive only while the activity
     * is in the foreground.
     */
    override fun onPause() {
        AVVCastConnection.instance.removeMediaProgressListener(this)
        AVVCastConnection.instance.removeCastConnectionListener(this)
        super.onPause()
    }

    override fun onResume() {
        AVVCastConnection.instance.addMediaProgressListener(this)
        AVVCastConnection.instance.addCastConnectionListener(this)
        super.onResume()
    }

    private fun setBackgroundImage() {
        if (backgroundImageView == null) {
            return
        }
        // The first metadata image, if any, becomes the background.
        val mediaInfo = remoteMediaClient?.mediaInfo
        val images = mediaInfo?.metadata?.images
        if (images != null && images.isNotEmpty()) {
            val imageUrlString = images[0].url
            backgroundImageView?.let { Picasso.get().load(imageUrlString).into(it) }
        }
    }

    /**
     * A missing media item, metadata or key yields an empty string.
     */
    protected fun getExtraFromRemoteMediaClient(key: String): String {
        val media = remoteMediaClient?.mediaInfo?.metadata
        return media?.getString(key) ?: ""
    }

    private fun setTitle() {
        val title = getExtraFromRemoteMediaClient(MediaMetadata.KEY_TITLE)
        titleTextView?.text = title
    }

    private fun setSubTitle() {
        val subTitle = getExtraFromRemoteMediaClient(MediaMetadata.KEY_SUBTITLE)
        subTitleTextView?.text = subTitle
    }

    private fun setDeviceTitle() {
        // The device name, or an empty string, is formatted into the string resource.
        deviceTextView?.text = getString(R.string.this_video_is_playing_on, castDeviceName)
    }

    private val castDeviceName: String
        get() = CastContext.getSharedInstance(this).sessionManager.currentCastSession?.castDevice?.friendlyName ?: ""

    /**
     * skipMs is refreshed even during a drag; only the position display is held back.
     */
    override fun onCastMediaProgressUpdate(progress: AVVCastMediaProgress) {
        skipMs = progress.castControls.seekButtonSeconds * 1000L
        if (!isSeeking) {
            progressPresentation.streamStartDate = progress.scheduledFor
            progressPresentation.distributionType = progress.distributionType
            progressPresentation.onMediaProgressChanged(
                progress.currentPosition,
                0L,
                progress.duration,
                progress.streamType,
                System.currentTimeMillis()
            )
        }
    }

    override fun onMediaProgressUiUpdate(values: MediaProgressUIValues) {
        // Any state other than DISABLED shows the live label instead of a duration.
        if (values.getLiveIndicatorState() != LiveIndicatorState.DISABLED) {
            durationTextView?.setText(R.string.avv_live)
        } else {
            durationTextView?.text = values.getReadableDuration()
        }
        positionTextView?.text = values.getReadablePosition()
        // Long time-bar values are narrowed to Int for the SeekBar.
        seekBar?.let { seekBar ->
            seekBar.max = values.getTimeBarDuration().toInt()
            seekBar.progress = values.getTimeBarProgress().toInt()
        }
    }

    private inner class VideoSeekBarChangeListener : SeekBar.OnSeekBarChangeListener {

        var newPosition = 0L

        /**
         * Only user moves count; the progress set in onMediaProgressUiUpdate reports fromUser
         * false and so never starts a seek.
         */
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                isSeeking = true
                newPosition = progress.toLong()
                progressPresentation.onScrubMove(newPosition)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
        }

        /**
         * Seeks to the last dragged position; a touch without movement reuses the previous value,
         * initially 0.
         */
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            isSeeking = false
            AVVCastConnection.instance.seekTo(newPosition)
        }
    }

    /**
     * 0 means no extra style; subclasses return a style resource to apply.
     */
    open fun getThemeStyleRes(): Int {
        return 0
    }

    /**
     * The custom style is applied on top of the base theme on each call, with force true so its
     * attributes override.
     */
    override fun getTheme(): Resources.Theme {
        val theme = super.getTheme()
        val customTheme = getThemeStyleRes()
        if (customTheme != 0) {
            theme.applyStyle(customTheme, true)
        }
        return theme
    }

    override fun onCastApplicationConnected(session: CastSession, castDeviceName: String) {
    }

    /**
     * Without a cast session the controls are useless, so the activity closes.
     */
    override fun onCastApplicationDisconnected(castSession: CastSession) {
        finish()
    }

    /**
     * Drawable resource ids with defaults; setDrawables may reassign any of them before they are
     * loaded in onCreate.
     */
    inner class DrawableSet(
        var playDrawable: Int = R.drawable.ic_avv_play,
        var pauseDrawable: Int = R.drawable.ic_avv_pause,
        var stopDrawable: Int = R.drawable.ic_media_stop_light,
        var muteDrawable: Int = R.drawable.ic_avv_volume_mute,
        var forwardDrawable: Int = R.drawable.ic_avv_fast_forward,
        var rewindDrawable: Int = R.drawable.ic_avv_fast_rewind
    )
}
