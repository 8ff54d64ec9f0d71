/*
 * Builds the control overlay for the AVV player, binds its standard widgets to the player through
 * the control binding, and forwards the fullscreen, minimized-player, close and play/pause actions
 * to a PlayerListener. onCreateControls inflates the layout and keeps the views in fields. The
 * host then sets the mode through setFullScreenButtonToRightMode and setControlsToFakePipMode,
 * which change those stored views. The setters and the player observer callbacks share the flags
 * isFullScreen, isFakePipMode and areSettingsAvailable. Because each settings rule reads both of
 * its flags, the settings button ends up the same whether a track change or a mode change arrives
 * last.
 */
package cyvovio.wrc.ui.player

import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.player.controls.AVVControlOverlayDelegate
import ag.sportradar.avvplayer.player.controls.AVVDefaultPlayerControlsObserver
import ag.sportradar.avvplayer.player.controls.AVVPlayerControlBinding
import ag.sportradar.avvplayer.player.controls.AVVPlayerControlVisibilityV2
import ag.sportradar.avvplayer.player.mediasession.MediaControllable
import ag.sportradar.avvplayer.player.modes.AVVModeControllable
import ag.sportradar.avvplayer.player.tracks.AVVTracks
import ag.sportradar.avvplayer.player.ui.view.AVVTimebar

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cyvovio.wrc.R
import cyvovio.wrc.ui.chromecast.mediaroute.ChromecastButton

/**
 * startMinimized is read only inside onCreateControls, so changing it later affects the next set
 * of created controls, not the views that already exist.
 */
class PlayerControls(
    private val playerListener: PlayerListener,
    var startMinimized: Boolean
) : AVVControlOverlayDelegate {

    /**
     * This is the auto-hide controller, which stays null until onCreateControls runs, so
     * hideControlImmediately and showControlImmediately do nothing before then.
     */
    private var controlsVisibility: AVVPlayerControlVisibilityV2? = null
    /**
     * This is true when the current tracks offer at least one audio or bitrate choice; it is set
     * in onTracksChanged and read together with isFakePipMode.
     */
    private var areSettingsAvailable: Boolean = false
    /**
     * This holds the last fullscreen state pushed by the host; the fullscreen click sends it back
     * unchanged, and it also decides the cast button and the close-fullscreen button.
     */
    private var isFullScreen: Boolean = false
    private var isFakePipMode: Boolean = false

    /**
     * The view fields stay null until onCreateControls, and the setters use safe calls, so calling
     * a setter earlier only stores its flag.
     */
    private var fullscreenButton: ImageView? = null
    private var closeFullScreenButton: ImageView? = null
    private var fakePipButton: ImageView? = null
    private var expandFakePipButton: ImageView? = null
    private var closeFakePipButton: ImageView? = null

    private var settingsButton: ImageView? = null

    private var rewindButton: ImageView? = null
    var fastForwardButton: ImageView? = null
    private var bottomLayout: LinearLayout? = null
    private var chromeCastButton: ChromecastButton? = null

    override fun onCreateControls(
        parent: ViewGroup,
        controlBinding: AVVPlayerControlBinding,
        mediaControllable: MediaControllable,
        modeControllable: AVVModeControllable,
        config: AVVConfig
    ): View {

        // Passing attachToRoot as false returns the layout's own root rather than parent, and the
        // cast to ViewGroup and the return value below rely on that.
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.videoplayer_controls, parent, false)

        // Bind play/pause button
        val playPauseButton: ImageView = view.findViewById(R.id.playPauseButton)
        controlBinding.bindPlayPauseButton(
            playPauseButton,
            R.drawable.ic_avv_play,
            R.drawable.ic_avv_pause,
            config.skin
        )

        // Bind Chromecast button
        val chromeCastButton: ChromecastButton = view.findViewById(R.id.castButton)
        controlBinding.bindChromecastButton(chromeCastButton)

        // Bind progress time bar
        val timebar: AVVTimebar = view.findViewById(R.id.timeBar)
        controlBinding.bindTimeBar(timebar, config.skin)

        // Bind duration time view
        val durationView: TextView = view.findViewById(R.id.duration)
        controlBinding.bindDurationView(durationView, config.skin)

        // Bind position time view
        val positionView: TextView = view.findViewById(R.id.position)
        controlBinding.bindPositionView(positionView, config.skin)

        // Bind forward button
        fastForwardButton = view.findViewById(R.id.fastForwardButton)
        controlBinding.bindFastForwardButton(fastForwardButton!!, config.skin)

        // Bind rewind button
        rewindButton = view.findViewById(R.id.rewindButton)
        controlBinding.bindRewindButton(rewindButton!!, config.skin)

        // Bind audio selection
        val languageTitleView: TextView? = view.findViewById(R.id.languageTitle)
        // A missing title view is accepted as null, but a missing container throws at this
        // assignment because the declared type is non-null.
        val languagesContainer: LinearLayout = view.findViewById(R.id.languageGroup)
        controlBinding.bindAudioSelectionView(
            languageTitleView,
            languagesContainer,
            R.layout.avv_item_language,
            config.skin
        )

        // Bind bitrate selection
        val qualityTitleView: TextView? = view.findViewById(R.id.qualityTitle)
        val qualityContainer: LinearLayout = view.findViewById(R.id.qualityGroup)
        controlBinding.bindQualitySelectionView(
            qualityTitleView,
            qualityContainer,
            R.layout.avv_item_language,
            config.skin
        )

        // Setting controls with autohide functionality
        val controlContainer: ViewGroup = view.findViewById(R.id.controlViewContainer)
        // A new controller is created on each onCreateControls call and replaces the one from any
        // earlier call.
        controlsVisibility = AVVPlayerControlVisibilityV2(
            view as ViewGroup,
            controlContainer,
            500,
            3000
        )

        // Each show or hide from auto-hide is passed to the host through areControlsShowed.
        controlsVisibility!!.visibilityChangeListener = object : AVVPlayerControlVisibilityV2.ControlVisibilityListener {
            override fun onVisibilityChanged(visible: Boolean) {
                playerListener.areControlsShowed(visible)
            }
        }

        val cSettings: ImageView = view.findViewById(R.id.settingsButton)
        cSettings.setOnClickListener {
            // Opening settings swaps settingContainer in and controlBackground out; the GONE check
            // makes a second click while the panel is open do nothing.
            if (view.findViewById<ConstraintLayout>(R.id.settingContainer).visibility == View.GONE) {
                view.findViewById<ConstraintLayout>(R.id.settingContainer).visibility = View.VISIBLE
                view.findViewById<ConstraintLayout>(R.id.controlBackground).visibility = View.GONE
            }
        }

        val closeSettings: ImageView = view.findViewById(R.id.closeSettingsButton)
        closeSettings.setOnClickListener {
            // This reverses the swap and acts only while the settings panel is visible.
            if (view.findViewById<ConstraintLayout>(R.id.settingContainer).visibility == View.VISIBLE) {
                view.findViewById<ConstraintLayout>(R.id.settingContainer).visibility = View.GONE
                view.findViewById<ConstraintLayout>(R.id.controlBackground).visibility = View.VISIBLE
            }
        }


        fakePipButton = view.findViewById(R.id.pipButton)
        expandFakePipButton = view.findViewById(R.id.expandFakePipButton)
        fullscreenButton = view.findViewById(R.id.fullscreenButton)
        closeFullScreenButton = view.findViewById(R.id.closeFullScreenVideo)

        settingsButton = view.findViewById(R.id.settingsButton)
        rewindButton = view.findViewById(R.id.rewindButton)
        fastForwardButton = view.findViewById(R.id.fastForwardButton)
        bottomLayout = view.findViewById(R.id.bottomLayout)
        closeFakePipButton = view.findViewById(R.id.closePipButton)
        this.chromeCastButton = view.findViewById(R.id.castButton)

        fullscreenButton?.setOnClickListener {
            // The stored flag is sent as it is, not toggled; the icon changes only when the host
            // calls setFullScreenButtonToRightMode.
            playerListener.fullScreenButtonClicked(isFullScreen)
        }

        closeFullScreenButton?.setOnClickListener {
            playerListener.closeFullscreenVideo()
        }

        closeFakePipButton?.setOnClickListener {
            playerListener.closeMinimizedVideoPlayerIfISOpen()
        }

        expandFakePipButton?.setOnClickListener {
            playerListener.expandFakePipClicked()
        }

        fakePipButton?.setOnClickListener {
            playerListener.onFakePIPButtonClick()
        }

        // This uses the flag from before the call, so after setFullScreenButtonToRightMode(true)
        // on earlier controls, newly created controls start with this button visible.
        closeFullScreenButton?.visibility = if (isFullScreen) View.VISIBLE else View.GONE

        controlBinding.attachPlayerControlsObserver(object : AVVDefaultPlayerControlsObserver() {
            override fun onChromeCastButtonAvailable(available: Boolean) {
                // The cast button shows only in fullscreen; for example, available=true with
                // isFullScreen=false gives INVISIBLE, which keeps its layout space, unlike GONE.
                this@PlayerControls.chromeCastButton?.visibility = if (isFullScreen && available) View.VISIBLE else View.INVISIBLE
            }

            override fun onControlVisibilityChanged(visible: Boolean) {
                // The same rule applies to control visibility, so the cast button hides with the
                // controls, and whichever callback fires last decides the result.
                this@PlayerControls.chromeCastButton?.visibility = if (isFullScreen && visible) View.VISIBLE else View.INVISIBLE
            }

            override fun onPauseClicked() {
                playerListener.onPlayOrPauseClicked(false)
            }

            override fun onPlayClicked() {
                playerListener.onPlayOrPauseClicked(true)

            }

            override fun onTracksChanged(tracks: AVVTracks) {
                // For example, two audio tracks and no bitrate tracks give true, but the button
                // still stays GONE in fake PiP mode.
                areSettingsAvailable = tracks.audioTracks.isNotEmpty() || tracks.bitrateTracks.isNotEmpty()
                view.findViewById<ImageView>(R.id.settingsButton).visibility = if(areSettingsAvailable && !isFakePipMode) View.VISIBLE else View.GONE
            }
        })

        // The starting minimized and fullscreen states are applied only when the binding reports
        // showFastForwardButton; otherwise the views keep their layout defaults, apart from the
        // close-fullscreen button set above.
        if (controlBinding.showFastForwardButton) {
            setControlsToFakePipMode(startMinimized)
            setFullScreenButtonToRightMode(isFullScreen)
        }

        return view
    }


    /**
     * The flag is stored first so that later clicks and observer callbacks see it; in fullscreen
     * the cast button shows whatever its availability, until an observer callback recomputes it.
     */
    fun setFullScreenButtonToRightMode(fs: Boolean) {
        isFullScreen = fs
        fullscreenButton?.setImageResource(if (fs) R.drawable.ic_avv_fullscreen_exit else R.drawable.ic_avv_fullscreen_enter)
        chromeCastButton?.visibility = if (fs) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Minimized mode hides the full-size controls and the bottom bar and shows the expand and
     * close buttons, and false reverses each one. Settings also needs areSettingsAvailable; for
     * example, enable=false with no alternative tracks keeps it GONE.
     */
    fun setControlsToFakePipMode(enable: Boolean) {
        isFakePipMode = enable
        fakePipButton?.visibility = if (enable) View.GONE else View.VISIBLE

        expandFakePipButton?.visibility = if (enable) View.VISIBLE else View.GONE
        closeFakePipButton?.visibility = if (enable) View.VISIBLE else View.GONE

        settingsButton?.visibility = if (!enable && areSettingsAvailable) View.VISIBLE else View.GONE
        bottomLayout?.visibility = if (enable) View.GONE else View.VISIBLE

        fastForwardButton?.visibility = if (enable) View.GONE else View.VISIBLE
        rewindButton?.visibility = if (enable) View.GONE else View.VISIBLE
    }

    fun hideControlImmediately() {
        controlsVisibility?.hideControlImmediately()
    }

    /**
     * Only the button changes and isFullScreen stays as it is, so the next onCreateControls sets
     * this button again from the flag.
     */
    fun setCloseFullscreenIcon(show: Boolean) {
        closeFullScreenButton?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showControlImmediately() {
        controlsVisibility?.show(false)
    }

    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent?,
        mediaControllable: MediaControllable,
        config: AVVConfig?
    ) { /* unused */
    }
}
