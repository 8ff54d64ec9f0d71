/*
 * Builds the default player control overlay. It inflates one layout, looks up each control view in
 * it and passes that view, with config.skin where a skin is taken, to the matching bind method of
 * AVVPlayerControlBinding. An AVVPlayerControlVisibilityV2 shows and hides the controls and
 * reports each change back into the binding. An observer attached at the end hides the settings
 * button when there are no tracks and keeps the controls shown while the time bar is scrubbed. Key
 * events are ignored.
 */
package ag.sportradar.avvplayer.player.controls

import ag.sportradar.avvplayer.R
import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.player.mediasession.MediaControllable
import ag.sportradar.avvplayer.player.modes.AVVModeControllable
import ag.sportradar.avvplayer.player.tracks.AVVTracks
import ag.sportradar.avvplayer.player.ui.view.AVVTimebar
import ag.sportradar.avvplayer.util.AVVLog

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.mediarouter.app.MediaRouteButton

/**
 * The default implementation for control views.
 */
internal class AVVDefaultControlOverlay : AVVControlOverlayDelegate {

    /**
     * Builds a fresh overlay on every call and returns the inflated root, which the caller places
     * in the player controls.
     */
    override fun onCreateControls(
        parent: ViewGroup,
        controlBinding: AVVPlayerControlBinding,
        mediaControllable: MediaControllable,
        modeControllable: AVVModeControllable,
        config: AVVConfig
    ): View {
        // attachToRoot is false, so parent only supplies layout parameters and the returned view
        // is not yet attached to it.
        val controls = LayoutInflater.from(parent.context)
            .inflate(R.layout.avv_videoplayer_controls, parent, false)

        // The cast throws ClassCastException if the root of avv_videoplayer_controls is not a
        // ViewGroup.
        val rootView: ViewGroup = controls as ViewGroup
        val containerView: ViewGroup =
            controls.findViewById(R.id.controlViewContainer)

        // The whole root is the toggle view and controlViewContainer is the container. The hide
        // delay comes from config.timeSkip.controlBarHideDelayMs, while the animation duration is
        // fixed at 500 ms.
        val controlVisibility = AVVPlayerControlVisibilityV2(
            toggleView = rootView,
            controlsContainerView = containerView,
            animationDuration = 500L,
            showTimeDuration = config.timeSkip.controlBarHideDelayMs
        )

        // Mirrors every visibility change into controlBinding.controlsVisible.
        controlVisibility.visibilityChangeListener = object : AVVPlayerControlVisibilityV2.ControlVisibilityListener {
            override fun onVisibilityChanged(isVisible: Boolean) {
                controlBinding.controlsVisible = isVisible
            }
        }

        // Play and pause share one ImageView, and the binding receives both drawables for it.
        val playPauseButton: ImageView = controls.findViewById(R.id.playPauseButton)
        controlBinding.bindPlayPauseButton(
            playPauseButton = playPauseButton,
            playDrawable = R.drawable.ic_avv_play,
            pauseDrawable = R.drawable.ic_avv_pause,
            skin = config.skin
        )

        val fullscreenImage: ImageView = controls.findViewById(R.id.fullscreenButton)
        controlBinding.bindFullscreenButton(
            modeToggleButton = fullscreenImage,
            enterFullscreenDrawableRes = R.drawable.ic_avv_fullscreen_enter,
            exitFullscreenDrawableRes = R.drawable.ic_avv_fullscreen_exit
        )

        val liveIndicatorView: ImageView = controls.findViewById(R.id.liveindicator)
        controlBinding.bindLiveIndicatorView(
            view = liveIndicatorView,
            drawable = R.drawable.ic_avv_live_indicator,
            skin = config.skin
        )

        val promotionButton: TextView = controls.findViewById(R.id.promoButton)
        controlBinding.bindPromotionButton(promotionButton, skin = config.skin)

        val chromecastButton: MediaRouteButton = controls.findViewById(R.id.chromecast)
        controlBinding.bindChromecastButton(castButton = chromecastButton)

        val timeBar: AVVTimebar = controls.findViewById(R.id.timeBar)
        controlBinding.bindTimeBar(timeBar = timeBar, skin = config.skin)

        val durationText: TextView = controls.findViewById(R.id.duration)
        controlBinding.bindDurationView(view = durationText, skin = config.skin)

        val positionText: TextView = controls.findViewById(R.id.position)
        controlBinding.bindPositionView(view = positionText, skin = config.skin)

        val fastForwardButton: ImageView = controls.findViewById(R.id.fastForwardButton)
        controlBinding.bindFastForwardButton(
            fastForwardButton = fastForwardButton,
            skin = config.skin
        )

        val rewindButton: ImageView = controls.findViewById(R.id.rewindButton)
        controlBinding.bindRewindButton(rewindButton = rewindButton, skin = config.skin)

        // The title views are declared nullable, so whatever the lookup returns, including null,
        // is handed to the binding.
        val selectedAudioNameTextView: TextView? = controls.findViewById(R.id.languageTitle)
        val audioParentLayout: LinearLayout = controls.findViewById(R.id.languageGroup)
        controlBinding.bindAudioSelectionView(
            titleView = selectedAudioNameTextView,
            radioGroup = audioParentLayout,
            radioButtonRes = R.layout.avv_item_language,
            skin = config.skin
        )

        val selectedSubtitleNameTextView: TextView? = controls.findViewById(R.id.subtitleTitle)
        val subtitlesParentLayout: LinearLayout = controls.findViewById(R.id.subtitleGroup)
        controlBinding.bindSubtitleSelectionView(
            titleView = selectedSubtitleNameTextView,
            radioGroup = subtitlesParentLayout,
            radioButtonRes = R.layout.avv_item_language,
            skin = config.skin
        )

        // All three selection groups inflate their entries from the same avv_item_language layout,
        // quality included.
        val selectedQualityNameTextView: TextView? = controls.findViewById(R.id.qualityTitle)
        val qualityParentLayout: LinearLayout = controls.findViewById(R.id.qualityGroup)
        controlBinding.bindQualitySelectionView(
            titleView = selectedQualityNameTextView,
            radioGroup = qualityParentLayout,
            radioButtonRes = R.layout.avv_item_language,
            skin = config.skin
        )


        // The settings and close buttons mirror each other: one shows settingContainer and hides
        // controlBackground, and the other reverses this. Both views are looked up on each click,
        // and the visibility check makes a click in the already-reached state a no-op.
        val settingsButton: ImageView = controls.findViewById(R.id.settingsButton)
        settingsButton.setOnClickListener {
            val settingsContainer: ConstraintLayout = controls.findViewById(R.id.settingContainer)
            val controlBackground: ConstraintLayout = controls.findViewById(R.id.controlBackground)
            if (settingsContainer.visibility == View.GONE) {
                settingsContainer.visibility = View.VISIBLE
                controlBackground.visibility = View.GONE
            }
        }
        val closeSettingsButton: ImageView = controls.findViewById(R.id.closeSettingsButton)
        closeSettingsButton.setOnClickListener {
            val settingsContainer: ConstraintLayout = controls.findViewById(R.id.settingContainer)
            val controlBackground: ConstraintLayout = controls.findViewById(R.id.controlBackground)
            if (settingsContainer.visibility == View.VISIBLE) {
                settingsContainer.visibility = View.GONE
                controlBackground.visibility = View.VISIBLE
            }
        }

        // Only the track and scrub callbacks are overridden; every other callback keeps the empty
        // default of AVVDefaultPlayerControlsObserver.
        controlBinding.attachPlayerControlsObserver(object : AVVDefaultPlayerControlsObserver() {
            override fun onTracksChanged(tracks: AVVTracks) {
                // The button stays visible if any of the three lists has an entry. For example, no
                // audio, no subtitles and one bitrate track still show it; only all three empty
                // hide it.
                val hasTracks =
                    !(tracks.audioTracks.isEmpty() && tracks.subtitleTracks.isEmpty() && tracks.bitrateTracks.isEmpty()
                            )
                controls.findViewById<ImageView>(R.id.settingsButton).visibility =
                    if (hasTracks) View.VISIBLE else View.GONE
                // Bitrate tracks are only logged under the VideoTracks tag and are not otherwise
                // used here.
                tracks.bitrateTracks.forEach {
                    AVVLog.d("VideoTracks", it.toString())
                }
            }

            // During scrubbing the controls are shown with lockVisible set. Only the stop callback
            // starts the delayed hide, which uses the showTimeDuration given above.
            override fun onTimeBarScrubStart(progressMs: Long) {
                controlVisibility.show(lockVisible = true)
            }

            override fun onTimeBarScrubStop(progressMs: Long) {
                controlVisibility.hideAfterDelay()
            }
        })

        return controls
    }

    /**
     * The body is empty, so mediaControllable and the nullable config are not used.
     */
    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent?,
        mediaControllable: MediaControllable,
        config: AVVConfig?
    ) {
        // No key events to handle
    }
}
