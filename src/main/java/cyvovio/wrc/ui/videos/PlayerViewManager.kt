/*
 * Moves a single player view between host frames (a live page frame, a video page frame, a
 * full-screen container and a draggable minimized container), and keeps screen orientation, system
 * UI flags, picture-in-picture parameters and the PlayerStateManager state in step with each move.
 * Most transitions go through removeVideoFromOldFrameAndSetToNewFrame, which detaches the view,
 * attaches it to the target frame and sets the controls mode. Video clicks from the app stream
 * pass a login and access check. Then startVideo builds a new PlayerView, or a sign-in overlay is
 * shown and the video is kept for a later retry. setup must run before use and release clears the
 * subscriptions.
 */
package cyvovio.wrc.ui.videos

import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.player.chromecast.connection.AVVCastConnection
import ag.sportradar.avvplayer.player.chromecast.connection.AVVCastConnectionListener
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Handler
import android.util.Rational
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.gms.cast.framework.CastSession
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import kotlin.math.abs
import cyvovio.wrc.R
import cyvovio.wrc.app
import cyvovio.wrc.hideSoftKeyboard
import cyvovio.wrc.isTablet
import cyvovio.wrc.io.pojo.Epg
import cyvovio.wrc.io.pojo.Video
import cyvovio.wrc.ui.MainActivity
import cyvovio.wrc.ui.live.LiveFragment
import cyvovio.wrc.ui.player.PlayerListener
import cyvovio.wrc.ui.player.PlayerStateManager
import cyvovio.wrc.ui.player.PlayerUiState
import cyvovio.wrc.ui.player.PlayerView
import cyvovio.wrc.ui.player.SignInPlayerOverlayView
import cyvovio.wrc.ui.videos.v2.VideosV2DetailsFragment

/**
 * Serves as the PlayerListener for the fragments and player views it creates, reacts to cast
 * connections by hiding or showing the minimized container, and, once registered as a lifecycle
 * observer, listens for cast changes only between resume and pause.
 */
class PlayerViewManager(activity: MainActivity) : AVVCastConnectionListener,
    PlayerListener, LifecycleObserver {

    /**
     * The two request codes keep the play and pause PendingIntents apart. The control-type extra
     * tells pipControlsReceiver which PIP button was pressed, and ACTION_MEDIA_CONTROL is both the
     * broadcast action and the receiver's filter.
     */
    companion object {
        private const val REQUEST_PLAY = 1
        private const val REQUEST_PAUSE = 2
        private const val EXTRA_CONTROL_TYPE = "control_type"
        private const val CONTROL_TYPE_PLAY = 1
        private const val CONTROL_TYPE_PAUSE = 2
        private const val ACTION_MEDIA_CONTROL = "media_control"
    }

    /**
     * Held weakly so this manager does not keep the activity alive; every use goes through get()
     * and does nothing once the activity is gone.
     */
    private val activity: WeakReference<MainActivity> = WeakReference(activity)
    /**
     * Holds the videoItemClick subscription and the login and plus-user checks; release clears
     * them.
     */
    private val cd = CompositeDisposable()

    /**
     * Pixel values read once in setMinimizedVideoContainerBottomMargin; they set the minimized
     * container's starting position and the limits used while dragging it.
     */
    private var minimizedVideoEndMargin = 0
    private var actionbarHeight = 0
    /**
     * Stays null below Android O, so every use is either null-safe or behind a version check.
     */
    private var mPictureInPictureParamsBuilder: PictureInPictureParams.Builder? = null
    /**
     * These flags guard unregisterReceiver, which throws IllegalArgumentException for a receiver
     * that was never registered.
     */
    private var screenReceiverIsRegister = false
    private var pipControlsReceiverIsRegister = false
    /**
     * Set on touch down and cleared once a drag passes the threshold, so touch up shows the
     * controls only after a tap.
     */
    private var showMinimizedControlsAfterMove = false
    /**
     * Each holds a margin plus the raw touch coordinate at touch down; subtracting the current raw
     * coordinate yields the margin that keeps the player under the finger.
     */
    private var deltaTouchX = 0
    private var deltaTouchY = 0
    /**
     * The value showSystemUI writes back to the decor view; this class never assigns it, so it
     * stays -1 unless set from outside.
     */
    var tempSystemUiVisibility = -1
    private var startTouchX = 0
    private var startTouchY = 0
    /**
     * Starts as an empty reference and becomes null after destroyPlayerView, so "playerView !=
     * null" is true before any player exists even though get() returns null.
     */
    var playerView: WeakReference<PlayerView>? = WeakReference(null)
    /**
     * Records where the player currently sits; every transition method writes it as its last step.
     */
    val playerUiState = PlayerStateManager()
    /**
     * Created when leaving real PIP to close the app after a delay; onActivityResume cancels it if
     * the activity comes back in full screen first.
     */
    var closeAppHandler: Handler? = null
    /**
     * Set from outside; when true, leaving PIP restores the system UI instead of scheduling the
     * app to close, and the flag is then reset.
     */
    var isDeepLink = false

    /**
     * Must run once after construction: it subscribes to video clicks, places the minimized
     * container above the action bar, and creates the PIP params builder on Android O and later.
     */
    fun setup() {
        activity.get()?.app?.videoItemClick?.subscribe {
            onVideoItemSelected(it)
        }?.let { cd.add(it) }

        setMinimizedVideoContainerBottomMargin()
        initializePipBuilder()
    }

    /**
     * Back from real PIP, the activity is still showing the full-screen container and a close is
     * pending. Unless the activity is still in PIP, the player is returned to its earlier host and
     * the pending close is cancelled. With no full-screen player, the saved system UI flags are
     * restored instead.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onActivityResume() {
        AVVCastConnection.getInstance().addCastConnectionListener(this)
        if (isFullScreenVideoVisible()) {
            closeAppHandler?.let {
                if (playerUiState.currentPlayerState != PlayerUiState.STATE_PICTURE_IN_PICTURE) {
                    minimizeVideoOrSetToLiveOrSetToVideo()
                    it.removeCallbacksAndMessages(null)
                    closeAppHandler = null
                }
            }
        } else {
            showSystemUI()
        }
    }

    /**
     * Paired with onActivityResume so the cast listener is registered only while the activity is
     * in the foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onActivityPause() {
        AVVCastConnection.getInstance().removeCastConnectionListener(this)
    }

    /**
     * Only acts from full screen; minimizeVideoOrSetToLiveOrSetToVideo picks the frame the player
     * returns to.
     */
    override fun closeFullscreenVideo() {
        if (isFullScreenVideoVisible()) {
            minimizeVideoOrSetToLiveOrSetToVideo()
        }
    }

    override fun isMinimizedVideoVisible(): Boolean = activity.get()?.isMinimizeVideoPlayerVisible() ?: false

    private fun isFullScreenVideoVisible(): Boolean = activity.get()?.isFullScreenVideoPlayerVisible() ?: false

    /**
     * Used to keep the player out of the inline page frames while the full-screen web view covers
     * them.
     */
    override fun isFullscreenWebViewOpen(): Boolean {
        return (activity.get()?.findViewById<FrameLayout>(R.id.webViewContainer)?.visibility) == View.VISIBLE
    }

    /**
     * Only hides the control layout, and only while the minimized container is visible; passing
     * true does nothing here.
     */
    override fun areControlsShowed(yes: Boolean) {
        val isShowed =
            activity.get()?.findViewById<FrameLayout>(R.id.minimizeVideoPlayerContainer)?.visibility == View.VISIBLE
        if (isShowed && !yes) {
            playerView?.get()?.showControlLayout(false)
        }
    }

    /**
     * Forwarded to the open video page, if there is one.
     */
    override fun onVideoConfigLoaded(config: AVVConfig) {
        getVideoPage()?.onVideoConfigLoaded(config)
    }

    /**
     * Moves the player view from [oldFrame] into [newFrame] and applies the matching
     * controls mode, screen orientation and system UI.
     * @param removeOldFragment true hides the old frame
     */
    private fun removeVideoFromOldFrameAndSetToNewFrame(
        oldFrame: FrameLayout?,
        newFrame: FrameLayout?,
        isMinimized: Boolean,
        isFullScreen: Boolean,
        removeOldFragment: Boolean,
        state: PlayerUiState
    ) {
        // The move needs both frames and a live player; without them nothing moves, but the state
        // below is still written.
        if (oldFrame != null && newFrame != null && playerView?.get() != null) {
            // A view can have only one parent, so it is detached from its current one first;
            // addView would throw otherwise.
            if (playerView?.get()?.parent != null) {
                (playerView?.get()?.parent as ViewGroup).removeView(playerView?.get())
            }
            // Leaving the minimized container: its drag listener is dropped and the control layout
            // that minimized mode hid is shown again.
            if (oldFrame.id == R.id.minimizeVideoPlayerContainer) {
                oldFrame.setOnTouchListener(null)
                playerView?.get()?.showControlLayout(true)
            }
            // Callers pass false when leaving a live or video page frame, so that page stays
            // visible under the full-screen or minimized player.
            if (removeOldFragment) {
                oldFrame.visibility = View.GONE
            }
            newFrame.visibility = View.VISIBLE
            newFrame.addView(playerView?.get())
            // While casting, the minimized container is made INVISIBLE instead of shown; the cast
            // callbacks below toggle the same visibility later.
            if (isMinimized) {
                if (AVVCastConnection.getInstance().isCastConnected) {
                    newFrame.visibility = View.INVISIBLE
                }
            }
            // Only acts when newFrame is the minimized container; any other frame returns early.
            addOnTouchListenerToMinimizedVideoContainer(newFrame)
            playerView?.get()?.playerControls?.setFullScreenButtonToRightMode(isFullScreen)
            playerView?.get()?.playerControls?.setCloseFullscreenIcon(isFullScreen)
            // These three calls set the controls for the target mode: the full-screen button
            // direction, the close-fullscreen icon and the fake-PIP layout.
            playerView?.get()?.playerControls?.setControlsToFakePipMode(isMinimized)
            if (isMinimized) {
                playerView?.get()?.playerControls?.hideControlImmediately()
                playerView?.get()?.playerControls?.startMinimized = true
            }

            // Orientation follows the target: full screen follows the sensor, tablets turn either
            // way in landscape, and phones are held in portrait.
            activity.get()?.requestedOrientation = when {
                isFullScreen -> {
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR
                }
                activity.get()?.app?.isTablet == true -> {
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                }
                else -> {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
            // Full screen hides the status and navigation bars; every other placement restores the
            // saved flags.
            if (!isFullScreen)
                showSystemUI()
            else
                hideSystemUI()
        }
        // Written whether or not the move above ran.
        playerUiState.currentPlayerState = state
    }

    /**
     * Requires PIP support on Android O or later and that the activity is not already in PIP. The
     * player is first moved into the full-screen container and only then does PIP start, so the
     * PIP window shows the full-screen layout. The cases are checked in order: already full
     * screen, then minimized, then inline on a live or video page while no full-screen web view is
     * open.
     */
    override fun openRealPip() {
        val shouldOpenRealPIP = !isInPIPMode() && isSupportingPip()
        when {
            shouldOpenRealPIP && isFullScreenVideoVisible() ->
                startRealPIPMode()
            shouldOpenRealPIP && (isMinimizedVideoVisible() && playerView != null) -> {
                val oldFrame = activity.get()?.findViewById<FrameLayout>(
                    R.id.minimizeVideoPlayerContainer
                )

                val newFrame = activity.get()
                    ?.findViewById<FrameLayout>(R.id.fullScreenVideoPlayerContainer)
                removeVideoFromOldFrameAndSetToNewFrame(
                    oldFrame,
                    newFrame,
                    isMinimized = false,
                    isFullScreen = true,
                    removeOldFragment = true,
                    state = PlayerUiState.STATE_FULLSCREEN
                )
                startRealPIPMode()
            }
            shouldOpenRealPIP && !(isFullScreenVideoVisible() || playerView == null || isFullscreenWebViewOpen()) -> {
                val liveFrameView =
                    activity.get()?.liveFragment?.liveFragmentPlayerFrameView
                val videoFrameView = getVideoPage()?.playerContainer

                // When both pages are present the live frame wins, because it is tested first.
                when {
                    liveFrameView != null -> {
                        removeVideoFromOldFrameAndSetToNewFrame(
                            oldFrame = liveFrameView,
                            newFrame = activity.get()
                                ?.findViewById<FrameLayout>(R.id.fullScreenVideoPlayerContainer),
                            isMinimized = false,
                            isFullScreen = true,
                            removeOldFragment = false,
                            state = PlayerUiState.STATE_FULLSCREEN
                        )
                        startRealPIPMode()
                    }
                    videoFrameView != null -> {
                        removeVideoFromOldFrameAndSetToNewFrame(
                            oldFrame = videoFrameView,
                            newFrame = activity.get()
                                ?.findViewById<FrameLayout>(R.id.fullScreenVideoPlayerContainer),
                            isMinimized = false,
                            isFullScreen = true,
                            removeOldFragment = false,
                            state = PlayerUiState.STATE_FULLSCREEN
                        )
                        startRealPIPMode()
                    }
                }
            }
        }
    }

    /**
     * Expanding the minimized player returns it inline to the live page, or else to the video
     * page, as long as no full-screen web view is open. Otherwise a visible minimized player goes
     * to full screen. Example: with a web view covering the screen and the player minimized, the
     * third case applies and the player opens in the full-screen container.
     */
    override fun expandFakePipClicked() {
        val liveFragment = activity.get()?.liveFragment
        val videoFragment = getVideoPage()
        when {
            liveFragment != null && !isFullscreenWebViewOpen() -> {
                removeVideoFromOldFrameAndSetToNewFrame(
                    oldFrame = activity.get()
                        ?.findViewById<FrameLayout>(R.id.minimizeVideoPlayerContainer),
                    newFrame = liveFragment.liveFragmentPlayerFrameView,
                    isMinimized = false,
                    isFullScreen = false,
                    removeOldFragment = true,
                    state = PlayerUiState.STATE_INLINE
                )
            }
            videoFragment != null && !isFullscreenWebViewOpen() -> {
                removeVideoFromOldFrameAndSetToNewFrame(
                    oldFrame = activity.get()
                        ?.findViewById<FrameLayout>(R.id.minimizeVideoPlayerContainer),
                    newFrame = videoFragment.playerContainer,
                    isMinimized = false,
                    isFullScreen = false,
                    removeOldFragment = true,
                    state = PlayerUiState.STATE_INLINE
                )
            }
            isMinimizedVideoVisible() -> {
                val oldFrame = activity.get()?.findViewById<FrameLayout>(
                    R.id.minimizeVideoPlayerContainer
                )

                val newFrame = activity.get()
                    ?.findViewById<FrameLayout>(R.id.fullScreenVideoPlayerContainer)
                removeVideoFromOldFrameAndSetToNewFrame(
                    oldFrame,
                    newFrame,
                    isMinimized = false,
                    isFullScreen = true,
                    removeOldFragment = true,
                    state = PlayerUiState.STATE_FULLSCREEN
                )
            }
        }
    }

    /**
     * The PIP window offers the opposite action: after play it shows Pause and after pause it
     * shows Play, each with its own request code.
     */
    override fun onPlayOrPauseClicked(onPlayClicked: Boolean) {
        if (onPlayClicked) {
            updatePictureInPictureActions(
                R.drawable.ic_pip_pause,
                "Pause",
                CONTROL_TYPE_PAUSE,
                REQUEST_PAUSE
            )
        } else {
            updatePictureInPictureActions(
                R.drawable.ic_pip_play,
                "Play",
                CONTROL_TYPE_PLAY, REQUEST_PLAY
            )
        }
    }

    /**
     * Registered only while the activity is in real PIP. The receiver applies the pressed button
     * to the player, then swaps the PIP action through onPlayOrPauseClicked. A missing control
     * type reads as 0 and is ignored.
     */
    private val pipControlsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            intent ?: return
            when (intent.action) {
                ACTION_MEDIA_CONTROL -> {
                    when (intent.getIntExtra(
                        EXTRA_CONTROL_TYPE,
                        0
                    )) {
                        CONTROL_TYPE_PLAY -> {
                            playerView?.get()?.resumeVideo()
                            onPlayOrPauseClicked(true)
                        }
                        CONTROL_TYPE_PAUSE -> {
                            playerView?.get()?.pauseVideo()
                            onPlayOrPauseClicked(false)
                        }
                    }
                }
            }
        }
    }

    /**
     * Pauses playback when the screen turns off; other actions are ignored.
     */
    private val screenStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            with(intent?.action) {
                if (this == Intent.ACTION_SCREEN_OFF) {
                    playerView?.get()?.pauseVideo()
                }
            }
        }
    }

    /**
     * Called from createPlayerViewAndAddToView each time a new player is built.
     */
    private fun registerScreenReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        activity.get()?.registerReceiver(screenStateReceiver, filter)
        screenReceiverIsRegister = true
    }

    /**
     * Guarded by the flag and a catch, so repeated calls are harmless; the flag clears even when
     * the activity is gone.
     */
    override fun unregisterScreenReceiver() {
        try {
            if (screenReceiverIsRegister) {
                activity.get()?.unregisterReceiver(screenStateReceiver)
            }
            screenReceiverIsRegister = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only the fake-PIP state reacts. INVISIBLE, not GONE, keeps the container's layout in place
     * while the cast session runs.
     */
    override fun onCastApplicationConnected(session: CastSession, castDeviceName: String) {
        when (playerUiState.currentPlayerState) {
            PlayerUiState.STATE_FAKE_PICTURE_IN_PICTURE -> {
                if (isMinimizedVideoVisible()) {
                    activity.get()?.findViewById<FrameLayout>(R.id.minimizeVideoPlayerContainer)?.visibility =
                        View.INVISIBLE
                }
            }
        }
    }

    /**
     * Mirror of onCastApplicationConnected: shows the minimized container again in the fake-PIP
     * state.
     */
    override fun onCastApplicationDisconnected(castSession: CastSession) {
        when (playerUiState.currentPlayerState) {
            PlayerUiState.STATE_FAKE_PICTURE_IN_PICTURE -> {
                if (!isMinimizedVideoVisible()) {
                    activity.get()?.findViewById<FrameLayout>(R.id.minimizeVideoPlayerContainer)?.visibility =
                        View.VISIBLE
                }
            }
        }
    }

    /**
     * Leaves full screen. With no live or video page, or with a full-screen web view open, the
     * player goes to the minimized container, unless one is already visible. Otherwise it returns
     * inline to the video page, or else to the live page. Example: full screen opened from the
     * live page with no video page falls through to the third case and goes back into the live
     * frame.
     */
    fun minimizeVideoOrSetToLiveOrSetToVideo() {
        val liveFragment = activity.get()?.liveFragment
        val videoFragment = getVideoPage()
        when {
            (liveFragment == null && videoFragment == null || isFullscreenWebViewOpen()) && !isMinimizedVideoVisible() -> {
                removeVideoFromOldFrameAndSetToNewFrame(
                    activity.get()?.findViewById<FrameLayout>(R.id.fullScreenVideoPlayerContainer),
                    activity.get()?.findViewById<FrameLayout>(R.id.minimizeVideoPlayerContainer),
                    isMinimized = true,
                    isFullScreen = false,
                    removeOldFragment = true,
                    state = PlayerUiState.STATE_FAKE_PICTURE_IN_PICTURE
                )
            }
            videoFragment?.playerContainer != null && isFullScreenVideoVisible() -> {
                removeVideoFromOldFrameAndSetToNewFrame(
                    activity.get()?.findViewById<FrameLayout>(R.id.fullScreenVideoPlayerContainer),
                    videoFragment.playerContainer,
                    isMinimized = false,
                    isFullScreen = false,
                    removeOldFragment = true,
                    state = PlayerUiState.STATE_INLINE
                )
            }
            liveFragment != null && isFullScreenVideoVisible() -> {
                removeVideoFromOldFrameAndSetToNewFrame(
                    activity.get()?.findViewById<FrameLayout>(R.id.fullScreenVideoPlayerContainer),
                    liveFragment.liveFragmentPlayerFrameView,
                    isMinimized = false,
                    isFullScreen = false,
                    removeOldFragment = true,
                    state = PlayerUiState.STATE_INLINE
                )
            }
        }
    }

    /**
     * Does nothing below Android O or without an activity. Builds one RemoteAction whose
     * PendingIntent broadcasts ACTION_MEDIA_CONTROL with the control type, then sets it on the
     * activity's PIP params. Any exception from that, a missing builder included, is printed and
     * not thrown.
     */
    private fun updatePictureInPictureActions(
        iconId: Int,
        title: String,
        controlType: Int,
        requestCode: Int
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val act = activity.get() ?: return
        val actions = ArrayList<RemoteAction>()
        val intent = PendingIntent.getBroadcast(
            act,
            requestCode,
            Intent(ACTION_MEDIA_CONTROL).putExtra(EXTRA_CONTROL_TYPE, controlType),
            0
        )
        val icon = Icon.createWithResource(act, iconId)
        actions.add(
            RemoteAction(
                icon,
                title,
                title,
                intent
            )
        )
        mPictureInPictureParamsBuilder?.setActions(actions)
        try {
            activity.get()?.setPictureInPictureParams(
                mPictureInPictureParamsBuilder!!.build()
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Must be forwarded from the activity. On entering PIP the controls receiver is registered,
     * the controls are hidden and the state becomes PIP. On leaving, the state returns to full
     * screen, because openRealPip moves the player there before PIP starts.
     */
    @Suppress("DEPRECATION")
    fun onPictureInPictureModeChanged(inPictureInPictureMode: Boolean) {
        if (inPictureInPictureMode) {
            activity.get()?.registerReceiver(pipControlsReceiver, IntentFilter(ACTION_MEDIA_CONTROL))
            pipControlsReceiverIsRegister = true
            playerView?.get()?.run {
                playerControls?.hideControlImmediately()
            }
            playerUiState.currentPlayerState = PlayerUiState.STATE_PICTURE_IN_PICTURE
        } else {
            playerUiState.currentPlayerState = PlayerUiState.STATE_FULLSCREEN
            if (pipControlsReceiverIsRegister) {
                activity.get()?.unregisterReceiver(pipControlsReceiver)
            }
            // Leaving PIP closes the app after a short delay, unless it was opened by a deep link
            if (!isDeepLink) {
                // Handler() with no looper is deprecated, hence the suppression on this method; it
                // posts on the calling thread's looper. The 2000 ms delay gives onActivityResume
                // the chance to cancel the close.
                closeAppHandler = Handler()
                closeAppHandler?.postDelayed({
                    closeAppRemoveFromRecentAndDestroyPlayer()
                }, 2000)
            } else {
                showSystemUI()
                isDeepLink = false
            }
        }
    }

    /**
     * Empties the minimized container and destroys the player. It then sets the container's END
     * and BOTTOM constraints back to the starting margins, so the next minimized player starts in
     * the default corner. For example, with a 16 px margin and a 56 px action bar, END is 16 and
     * BOTTOM is 72. The container is hidden, and the state becomes no-active-player even when
     * nothing was minimized.
     */
    override fun closeMinimizedVideoPlayerIfISOpen() {
        activity.get()?.run {
            if (isMinimizedVideoVisible()) {
                findViewById<FrameLayout>(R.id.minimizeVideoPlayerContainer).removeAllViewsInLayout()
                destroyPlayerView()
                val mConstraintSet = ConstraintSet()
                mConstraintSet.clone(findViewById<ConstraintLayout>(R.id.mainConstraint))
                mConstraintSet.connect(
                    findViewById<FrameLayout>(
                        R.id.minimizeVideoPlayerContainer
                    ).id,
                    ConstraintSet.END, // this is the constraint that is to be modified.
                    ConstraintSet.PARENT_ID, // this is the constraint layout parent view
                    ConstraintSet.END,
                    minimizedVideoEndMargin
                )
                mConstraintSet.connect(
                    findViewById<FrameLayout>(
                        R.id.minimizeVideoPlayerContainer
                    ).id,
                    ConstraintSet.BOTTOM, // this is the constraint that is to be modified.
                    ConstraintSet.PARENT_ID, // this is the constraint layout parent view
                    ConstraintSet.BOTTOM,
                    actionbarHeight + minimizedVideoEndMargin
                )
                mConstraintSet.applyTo(findViewById<ConstraintLayout>(R.id.mainConstraint))
                findViewById<FrameLayout>(R.id.minimizeVideoPlayerContainer).visibility = View.GONE
            }
            playerUiState.currentPlayerState = PlayerUiState.STATE_NO_ACTIVE_PLAYER
        }
    }

    /**
     * Ends the activity and also removes its task from the recents list.
     */
    private fun closeAppRemoveFromRecentAndDestroyPlayer() {
        destroyPlayerView()
        activity.get()?.finishAndRemoveTask()
    }

    /**
     * Removes the view's lifecycle observer, releases its video, and sets the reference to null,
     * so getPlayerViewCallback returns null afterwards.
     */
    private fun destroyPlayerView() {
        if (playerView?.get() != null) {
            try {
                activity.get()?.lifecycle?.removeObserver(playerView?.get()!!)

            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            playerView?.get()?.destroyVideo()

            playerView = null
        }
    }

    /**
     * Minimizes from full screen first, then from the live frame, then from the video frame;
     * inline pages stay visible behind the minimized player.
     */
    override fun onFakePIPButtonClick() {
        val liveFrameView = activity.get()?.liveFragment?.liveFragmentPlayerFrameView
        val videoFrameView = getVideoPage()?.playerContainer
        when {
            isFullScreenVideoVisible() -> {
                removeVideoFromOldFrameAndSetToNewFrame(
                    oldFrame = activity.get()
                        ?.findViewById<FrameLayout>(R.id.fullScreenVideoPlayerContainer),
                    newFrame = activity.get()
                        ?.findViewById<FrameLayout>(R.id.minimizeVideoPlayerContainer),
                    isMinimized = true,
                    isFullScreen = false,
                    removeOldFragment = true,
                    state = PlayerUiState.STATE_FAKE_PICTURE_IN_PICTURE
                )
            }
            liveFrameView != null -> {
                removeVideoFromOldFrameAndSetToNewFrame(
                    oldFrame = liveFrameView,
                    newFrame = activity.get()
                        ?.findViewById<FrameLayout>(R.id.minimizeVideoPlayerContainer),
                    isMinimized = true,
                    isFullScreen = false,
                    removeOldFragment = false,
                    state = PlayerUiState.STATE_FAKE_PICTURE_IN_PICTURE
                )
            }
            videoFrameView != null -> {
                removeVideoFromOldFrameAndSetToNewFrame(
                    oldFrame = videoFrameView,
                    newFrame = activity.get()
                        ?.findViewById<FrameLayout>(R.id.minimizeVideoPlayerContainer),
                    isMinimized = true,
                    isFullScreen = false,
                    removeOldFragment = false,
                    state = PlayerUiState.STATE_FAKE_PICTURE_IN_PICTURE
                )
            }
        }
    }

    /**
     * isFullScreen is the current mode. false enters full screen from the live frame (checked
     * first) or the video frame; true leaves full screen.
     */
    override fun fullScreenButtonClicked(isFullScreen: Boolean) {
        if (!isFullScreen) {
            val liveFrameView = activity.get()?.liveFragment?.liveFragmentPlayerFrameView
            val videoFrameView = getVideoPage()?.playerContainer
            when {
                liveFrameView != null -> {
                    removeVideoFromOldFrameAndSetToNewFrame(
                        oldFrame = liveFrameView,
                        newFrame = activity.get()
                            ?.findViewById<FrameLayout>(R.id.fullScreenVideoPlayerContainer),
                        isMinimized = false,
                        isFullScreen = true,
                        removeOldFragment = false,
                        state = PlayerUiState.STATE_FULLSCREEN
                    )
                }
                videoFrameView != null -> {
                    removeVideoFromOldFrameAndSetToNewFrame(
                        oldFrame = videoFrameView,
                        newFrame = activity.get()
                            ?.findViewById<FrameLayout>(R.id.fullScreenVideoPlayerContainer),
                        isMinimized = false,
                        isFullScreen = true,
                        removeOldFragment = false,
                        state = PlayerUiState.STATE_FULLSCREEN
                    )
                }
            }
        } else {
            minimizeVideoOrSetToLiveOrSetToVideo()
        }
    }

    /**
     * Always false below Android O.
     */
    override fun isInPIPMode(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (activity.get()?.isInPictureInPictureMode == true) {
                return true
            }
        }
        return false
    }

    /**
     * Checks the system feature only on Android O or later; false otherwise.
     */
    override fun isSupportingPip(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val supportPip = activity.get()?.packageManager
                ?.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
            if (supportPip == true) {
                return true
            }
        }
        return false
    }

    /**
     * Resolves the theme's action bar size to pixels and adds the minimized margin. For example,
     * 56 + 16 gives a 72 px bottom margin, which places the container above a bar of action bar
     * height. Layout params that are not margin params are left alone.
     */
    private fun setMinimizedVideoContainerBottomMargin() {
        val act = activity.get() ?: return
        val param = act.findViewById<FrameLayout>(
            R.id.minimizeVideoPlayerContainer
        ).layoutParams as? ViewGroup.MarginLayoutParams
        val tv = TypedValue()
        act.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)
        actionbarHeight = act.resources.getDimensionPixelSize(tv.resourceId)
        minimizedVideoEndMargin =
            act.resources.getDimensionPixelSize(R.dimen.minimizedVideoMarginEnd)
        param?.bottomMargin = minimizedVideoEndMargin + actionbarHeight
    }

    /**
     * Skipped below Android O, with no player reference, or while casting, and uses a 16:9 window.
     * A null builder returns from the whole method through the elvis operator inside the call.
     */
    private fun startRealPIPMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && playerView != null
            && !AVVCastConnection.getInstance().isCastConnected
        ) {
            mPictureInPictureParamsBuilder?.setAspectRatio(Rational(16, 9))
            try {
                activity.get()?.enterPictureInPictureMode(
                    mPictureInPictureParamsBuilder?.build() ?: return
                )

            } catch (e: Exception) {
                e.stackTrace
            }
        }
    }

    private fun initializePipBuilder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mPictureInPictureParamsBuilder = PictureInPictureParams.Builder()
        }
    }

    /**
     * Releases the previous player's video before replacing the reference, and registers the
     * screen-off receiver for the new player. The activity lifecycle then drives the new view. The
     * drag listener is attached only when the container is the minimized one, and full screen also
     * sets sensor orientation, hides the system UI and flips the full-screen button.
     */
    override fun createPlayerViewAndAddToView(
        playerContainer: FrameLayout?,
        videoId: Int?,
        asset: Epg.Asset?,
        fromLive: Boolean,
        isFullScreen: Boolean,
        playerListener: PlayerListener,
        startMinimized: Boolean,
        state: PlayerUiState,
        isWrcPlusVideo: Boolean
    ) {
        val act = activity.get() ?: return
        playerView?.get()?.destroyVideo()
        playerView = WeakReference(
            PlayerView(act, videoId, asset, fromLive, playerListener, startMinimized, isWrcPlusVideo)
        )

        registerScreenReceiver()

        act.lifecycle.addObserver(playerView?.get()!!)
        playerContainer?.visibility = View.VISIBLE
        playerContainer?.addView(playerView?.get()!!)
        addOnTouchListenerToMinimizedVideoContainer(playerContainer)
        if (isFullScreen) {
            act.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            hideSystemUI()
            playerView?.get()?.playerControls?.setFullScreenButtonToRightMode(true)
        }
        playerUiState.currentPlayerState = state
    }

    /**
     * Returns early unless the frame is the minimized container. It hides the control layout,
     * which the tap handling below brings back.
     */
    private fun addOnTouchListenerToMinimizedVideoContainer(minimizedVideoContainer: FrameLayout?) {
        if (minimizedVideoContainer == null || minimizedVideoContainer.id != R.id.minimizeVideoPlayerContainer) {
            return
        }
        playerView?.get()?.showControlLayout(false)
        // Lets the user drag the minimized player; a tap without moving shows its controls.
        val mConstraintSet = ConstraintSet()
        minimizedVideoContainer.setOnTouchListener { v, event ->
            when (event?.action) {
                // The container must sit directly in a ConstraintLayout or this cast throws.
                // Example: with bottomMargin 72 and a touch at rawY 1500, deltaTouchY becomes
                // 1572. With the finger at 1400 the margin becomes 172, moving the player up by
                // 100 px.
                MotionEvent.ACTION_DOWN -> {
                    val origLayoutParams = v?.layoutParams as ConstraintLayout.LayoutParams
                    startTouchX = event.rawX.toInt()
                    startTouchY = event.rawY.toInt()

                    deltaTouchY = origLayoutParams.bottomMargin + startTouchY
                    deltaTouchX = origLayoutParams.marginEnd + startTouchX
                    showMinimizedControlsAfterMove = true
                }
                // Shows the controls only when the gesture never passed the drag threshold.
                MotionEvent.ACTION_UP -> {
                    if (showMinimizedControlsAfterMove) {
                        playerView?.get()?.showControlLayout(true)
                        playerView?.get()?.playerControls?.showControlImmediately()
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    val act = activity.get() ?: return@setOnTouchListener true
                    val intDeltaX = abs(startTouchX - event.rawX.toInt())
                    val intDeltaY = abs(startTouchY - event.rawY.toInt())
                    // A movement of 10 px or less on both axes still counts as a tap and leaves
                    // the control flag set.
                    if (intDeltaX > 10 || intDeltaY > 10) {
                        showMinimizedControlsAfterMove = false
                        var margeBottom = deltaTouchY - event.rawY.toInt()
                        var margeRight = deltaTouchX - event.rawX.toInt()

                        // The bottom margin is capped so the container's top stays at least
                        // actionbarHeight below the layout's top, and floored at actionbarHeight.
                        // Example: layout height 2000, view 300 and action bar 56 keep the margin
                        // between 56 and 1644.
                        if (act
                                .findViewById<ConstraintLayout>(R.id.mainConstraint)?.height!! - v.height - margeBottom < actionbarHeight
                        ) {
                            margeBottom =
                                (act.findViewById<ConstraintLayout>(R.id.mainConstraint)?.height!!
                                        - v.height - actionbarHeight)
                        } else if (margeBottom < actionbarHeight) {
                            margeBottom = actionbarHeight
                        }
                        // The end margin is capped at the layout width minus the view width, so
                        // the left edge stays on screen.
                        if (act.findViewById<ConstraintLayout>(R.id.mainConstraint)!!.width - v.width - margeRight < 0) {
                            margeRight = act.findViewById<ConstraintLayout>(R.id.mainConstraint)!!.width - v.width
                        }
                        // Cloning the current layout on every move means only this container's END
                        // and BOTTOM constraints change.
                        mConstraintSet.clone(act.findViewById<ConstraintLayout>(R.id.mainConstraint))
                        mConstraintSet.connect(
                            v.id,
                            ConstraintSet.END, // this is the constraint that is to be modified.
                            ConstraintSet.PARENT_ID, // this is the constraint layout parent view
                            ConstraintSet.END,
                            margeRight
                        )
                        mConstraintSet.connect(
                            v.id,
                            ConstraintSet.BOTTOM, // this is the constraint that is to be modified.
                            ConstraintSet.PARENT_ID, // this is the constraint layout parent view
                            ConstraintSet.BOTTOM,
                            margeBottom
                        )
                        mConstraintSet.applyTo(act.findViewById<ConstraintLayout>(R.id.mainConstraint))
                    }
                }
            }
            // Consuming every event keeps the later MOVE and UP events coming to this listener.
            true
        }
    }

    override fun getPlayerViewCallback(): PlayerView? {
        return playerView?.get()
    }

    /**
     * Switches the web view toolbar state and wires this manager as the new fragment's player
     * listener.
     */
    fun loadLiveFragmentWithBottomBar(): LiveFragment {
        activity.get()?.webViewManager?.showHideEpgToolbarOrBackButton(false)
        val liveFragment = LiveFragment()
        liveFragment.setPlayerListener(this)
        return liveFragment
    }

    /**
     * highlight picks the highlights list; otherwise the latest list. Either way this manager
     * becomes the player listener.
     */
    fun loadVideoFragment(highlight: Boolean): VideosFragment {
        val videosFragment: VideosFragment = if (highlight) {
            HighlightVideosFragment.create()
        } else {
            LatestVideosFragment.create()
        }
        videosFragment.setPlayerListener(this)
        return videosFragment
    }

    /**
     * Three cases. A visible minimized player is replaced by a new player that starts minimized in
     * the same container. An open video page gets a new inline player. Otherwise a details
     * fragment is committed with commitNow, which runs synchronously so the fragment exists when
     * its playerContainer is read.
     */
    fun startVideo(videoId: Int, isWrcPlusVideo: Boolean = false) {
        val videoFragment = getVideoPage()
        var playerContainer: FrameLayout? = videoFragment?.playerContainer
        if (this.isMinimizedVideoVisible()) {
            // Destroys the old player and resets the container's position before the new one is
            // added.
            closeMinimizedVideoPlayerIfISOpen()
            playerContainer =
                activity.get()?.findViewById(R.id.minimizeVideoPlayerContainer)

            createPlayerViewAndAddToView(
                playerContainer,
                videoId,
                null,
                false,
                false,
                this,
                true,
                state = PlayerUiState.STATE_FAKE_PICTURE_IN_PICTURE,
                isWrcPlusVideo = isWrcPlusVideo
            )
        } else if (playerContainer != null) {
            // Clears whatever the page frame holds, an old player or the sign-in overlay, before
            // the new player is added.
            playerContainer.removeAllViews()
            createPlayerViewAndAddToView(
                playerContainer,
                videoId,
                null,
                false,
                false,
                this,
                false,
                state = PlayerUiState.STATE_INLINE,
                isWrcPlusVideo = isWrcPlusVideo
            )

        } else {
            val fragment: VideosV2DetailsFragment = VideosV2DetailsFragment.create(videoId)
            fragment.setPlayerListener(this)

            activity.get()?.supportFragmentManager
                ?.beginTransaction()
                ?.replace(R.id.fragmentContainer, fragment)
                ?.commitNow()
            createPlayerViewAndAddToView(
                fragment.playerContainer,
                videoId,
                null,
                false,
                false,
                this,
                false,
                state = PlayerUiState.STATE_INLINE,
                isWrcPlusVideo = isWrcPlusVideo
            )
        }
    }

    /**
     * Video waiting for sign-in; startTempVideoIfExist replays it.
     */
    private var tempVideo: Video? = null
    /**
     * Only with a video page open is the player replaced by the sign-in overlay and the video
     * remembered; showUser runs in every case.
     */
    private fun loadVideoErrorPage(tempVideoItem: Video) {
        val videoPage = getVideoPage()
        val videoFragmentContainer = videoPage?.playerContainer

        if (videoFragmentContainer != null) {
            destroyPlayerView()
            loadSignInVideoPlayerView(videoFragmentContainer)
            tempVideo = tempVideoItem
        }
        activity.get()?.showUser()
    }

    /**
     * Closes any minimized player first, so the overlay is the only content left playing.
     */
    private fun loadSignInVideoPlayerView(videoFragmentPlayerFrameView: FrameLayout) {
        val act = activity.get() ?: return
        closeMinimizedVideoPlayerIfISOpen()
        videoFragmentPlayerFrameView.removeAllViews()
        videoFragmentPlayerFrameView.addView(
            SignInPlayerOverlayView(act)
        )
    }

    /**
     * First fragment of the activity's fragment manager that implements VideoPage, or null.
     */
    private fun getVideoPage(): VideoPage? = activity.get()?.supportFragmentManager?.fragments
        ?.firstOrNull { it is VideoPage } as? VideoPage


    /**
     * The login check runs on the io scheduler and its result is delivered on the main thread.
     * Registration videos need a login, and Pay videos need a login and then a second plus-user
     * check. Any other access level plays at once. A failed check arrives as a null isLoggedIn and
     * counts as not logged in, so a Registration video then shows the sign-in page.
     */
    private fun onVideoItemSelected(item: Video) {
        val act = activity.get() ?: return
        act.hideSoftKeyboard()

        val type = item.accessLevel()
        val disposable = act.app.userManager.isLoggedIn().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe { isLoggedIn: Boolean?, _: Throwable? ->

                when (type) {
                    Video.AccessAuthorization.Registration -> {
                        if (isLoggedIn != true) {
                            loadVideoErrorPage(item)
                        } else {
                            startVideo(item.id)
                        }
                    }
                    Video.AccessAuthorization.Pay -> {
                        if (isLoggedIn == true) {
                            val disposable1 =
                                act.app.userManager.isPlusUser().subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe { isPlusUser: Boolean?, _: Throwable? ->

                                        when {
                                            // A null result from a failed plus check falls to the
                                            // else branch and shows the sign-in page.
                                            isPlusUser ?: false -> {
                                                // open plus
                                                startVideo(item.id, true)
                                            }
                                            else -> {
                                                // open register
                                                loadVideoErrorPage(item)
                                            }
                                        }


                                    }
                            cd.add(disposable1)
                        } else {
                            loadVideoErrorPage(item)
                        }
                    }
                    else -> {
                        startVideo(item.id)
                    }

                }
            }

        cd.add(disposable)
    }

    /**
     * The replayed check is asynchronous, so clearing tempVideo after the call does not erase a
     * value that its sign-in path stores again later.
     */
    fun startTempVideoIfExist() {
        if (tempVideo != null) {
            onVideoItemSelected(tempVideo ?: return)
            tempVideo = null
        }
    }

    /**
     * clear() disposes the current subscriptions but leaves the container usable, so setup could
     * subscribe again.
     */
    fun release() {
        cd.clear()
    }

    /**
     * Restores the saved flags, which undoes hideSystemUI.
     */
    private fun showSystemUI() {
        val decorView = activity.get()?.window?.decorView
        decorView?.systemUiVisibility = tempSystemUiVisibility
    }

    /**
     * Called when entering full screen; showSystemUI reverses it.
     */
    fun hideSystemUI() {
        val decorView = activity.get()?.window?.decorView
        // Sticky immersive full screen: status and navigation bars hidden.
        decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }
}
