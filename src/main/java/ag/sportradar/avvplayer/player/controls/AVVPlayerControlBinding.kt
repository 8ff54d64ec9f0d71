/*
 * Connects the player's Android control views to playback, progress, mode and track updates, and
 * turns taps and time-bar scrubs into media-session commands. Callers first pass a config to
 * setConfig, which sets the show flags, skip lengths and promo text. They then call the bind
 * methods, which read those flags and register each view, or a state wrapper around it, in a list.
 * Player callbacks walk those lists to update every registered view and forward events to the
 * attached control observers. release empties every list and the observer list, so nothing is
 * updated until views are bound again.
 */
package ag.sportradar.avvplayer.player.controls

import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.player.chromecast.CastButtonAvailability
import ag.sportradar.avvplayer.player.controls.progress.LiveIndicatorState
import ag.sportradar.avvplayer.player.controls.progress.MediaProgressUIValues
import ag.sportradar.avvplayer.player.controls.progress.MediaProgressUiUpdateListener
import ag.sportradar.avvplayer.player.controls.progress.ProgressPresentation
import ag.sportradar.avvplayer.player.feature.AVVFeatureType
import ag.sportradar.avvplayer.player.feature.FeatureOverlayCreator
import ag.sportradar.avvplayer.player.feature.PromoButtonAvailability
import ag.sportradar.avvplayer.player.mediasession.AVVStreamType
import ag.sportradar.avvplayer.player.mediasession.MediaControllable
import ag.sportradar.avvplayer.player.mediasession.MediaPlaybackState
import ag.sportradar.avvplayer.player.modes.AVVModeControllable
import ag.sportradar.avvplayer.player.modes.PlayerMode
import ag.sportradar.avvplayer.player.playbackoptions.PlayPosition
import ag.sportradar.avvplayer.player.progress.AVVMediaProgressObserver
import ag.sportradar.avvplayer.player.skin.AVVColor
import ag.sportradar.avvplayer.player.skin.Skin
import ag.sportradar.avvplayer.player.states.AVVPlayerState
import ag.sportradar.avvplayer.player.states.AVVStateObserver
import ag.sportradar.avvplayer.player.tracks.AVVBitrateTrack
import ag.sportradar.avvplayer.player.tracks.AVVLanguageTrack
import ag.sportradar.avvplayer.player.tracks.AVVTrack
import ag.sportradar.avvplayer.player.tracks.AVVTrackObserver
import ag.sportradar.avvplayer.player.tracks.AVVTracks
import ag.sportradar.avvplayer.player.ui.view.AVVTimebar

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.mediarouter.app.MediaRouteButton

import com.google.android.exoplayer2.ui.TimeBar
import com.google.android.gms.cast.framework.CastButtonFactory

import java.util.Formatter
import java.util.Locale

class AVVPlayerControlBinding(
    internal val context: Context,
    internal val mediaSession: MediaControllable,
    internal val modeManager: AVVModeControllable,
) : AVVStateObserver, TimeBar.OnScrubListener, AVVMediaProgressObserver, MediaProgressUiUpdateListener,
    AVVPlayerControlsObservable, AVVTrackObserver {

    /**
     * Registered state wrappers for play, pause and play/pause views; onStateChanged pushes
     * playback states into all of them.
     */
    private val playPauseButtonStates = arrayListOf<PlayButtonState<*>>()
    private val replayButtonStates = arrayListOf<ReplayButtonState<*>>()
    private val fullscreenButtonStates = arrayListOf<FullscreenButtonState<*>>()
    /**
     * Rewind and fast-forward views are kept only so release can clear them; their behaviour lives
     * in the click listeners set at bind time.
     */
    private val rewindButtons = arrayListOf<View>()
    private val fastForwardButtons = arrayListOf<View>()
    private val timeBars = arrayListOf<TimeBar>()
    private val positionViews = arrayListOf<TextView>()
    private val durationViews = arrayListOf<TextView>()
    private val promotionButtonViews = arrayListOf<TextView>()
    private val liveIndicatorButtonStates = arrayListOf<LiveIndicatorButtonState<*>>()

    /**
     * One wrapper per bound track picker. onTracksChanged enables or disables each list
     * separately, depending on whether its track category is empty.
     */
    private val audioTrackSelectionStates = arrayListOf<TrackSelectionState<LinearLayout>>()
    private val subtitleTrackSelectionStates = arrayListOf<TrackSelectionState<LinearLayout>>()
    private val qualityTrackSelectionStates = arrayListOf<TrackSelectionState<LinearLayout>>()
    private val mediaRouteButtons = arrayListOf<MediaRouteButton>()

    private val positionFormatBuilder = StringBuilder()
    private val positionFormatter = Formatter(positionFormatBuilder, Locale.getDefault())

    /**
     * The inverse of presentationModeOnly, fixed once at construction.
     */
    val fullscreenButtonEnabled: Boolean
    private var isPresentationModeOnly: Boolean = false

    /**
     * Set only by setConfig. It decides whether the time bar depends on allowDVR and whether a tap
     * on the duration label jumps to the live edge.
     */
    private var isShownAsLiveStream = false

    var showRewindButton = true
        private set

    var showFastForwardButton = true
        private set

    var allowDVR = true
        private set

    var showCastButton: Boolean = false
        private set

    var showTimeLabels: Boolean = true
        private set

    var showProgressBar: Boolean = true
        private set

    var showPromoButton: Boolean = true
        private set

    /**
     * Defaults of 20000 ms stay in use until setConfig replaces them with seekButtonSeconds times
     * 1000; for example, 10 seconds becomes 10000 ms.
     */
    private var rewindMs: Long = 20000
    private var fastForwardMs: Long = 20000
    /**
     * True between onScrubStart and onScrubStop; while set, incoming progress is not passed on, so
     * the user's drag position is not overwritten.
     */
    private var timeBarScrubbing = false
    /**
     * lateinit, so bindPromotionButton throws UninitializedPropertyAccessException if it runs
     * before setConfig.
     */
    lateinit var promoButtonText: String
        private set

    /**
     * When null, taps on the promotion button do nothing.
     */
    var featureOverlayCreator: FeatureOverlayCreator? = null

    init {
        fullscreenButtonEnabled = modeManager.presentationModeOnly().not()
        isPresentationModeOnly = modeManager.presentationModeOnly()
    }

    /**
     * Must run before the bind methods, because each bind method reads the show flags once, when
     * it is called. Views bound earlier keep the visibility they got from the defaults.
     */
    fun setConfig(config: AVVConfig) {
        showRewindButton = config.timeSkip.enableSeekBehind
        showFastForwardButton = config.timeSkip.enableSeekForward
        showCastButton = CastButtonAvailability(config).isAvailable()
        rewindMs = config.timeSkip.seekButtonSeconds * 1000L
        fastForwardMs = config.timeSkip.seekButtonSeconds * 1000L
        showProgressBar = config.timeSkip.enableProgressbar
        showTimeLabels = config.timeSkip.enableTimeLabels
        allowDVR = config.dvr.allowDvr
        showPromoButton = PromoButtonAvailability(config.featureConfig).isAvailable()
        // Only a LIVE distribution type counts as live here; every other type lets the time bar
        // seek freely.
        isShownAsLiveStream = config.streamMetaData.distributionType == AVVStreamType.LIVE
        progressPresentation.distributionType = config.streamMetaData.distributionType
        progressPresentation.streamStartDate = config.streamMetaData.date
        // Falls back to the literal "PROMO" when the user messages have no entry for this key.
        promoButtonText = config.customUserMessages.getMessageByKey("premiumQualityLabel") ?: "PROMO"
    }

    /**
     * Clears only the binding's own lists; the bound views themselves are left as they are.
     */
    fun release() {
        // The observer list is typed as List, so it is cleared only after checking that it is
        // really an ArrayList.
        playerControlObservers.let {
            if (it is ArrayList) {
                it.clear()
            }
        }
        playPauseButtonStates.clear()
        replayButtonStates.clear()
        fullscreenButtonStates.clear()
        rewindButtons.clear()
        fastForwardButtons.clear()
        timeBars.clear()
        positionViews.clear()
        durationViews.clear()
        liveIndicatorButtonStates.clear()
        audioTrackSelectionStates.clear()
        subtitleTrackSelectionStates.clear()
        qualityTrackSelectionStates.clear()
        promotionButtonViews.clear()
        mediaRouteButtons.clear()
    }

    /**
     * Built with this binding, which implements MediaProgressUiUpdateListener, and shared by the
     * progress, scrub and seek handlers below.
     */
    val progressPresentation =
        ProgressPresentation(this)

    /**
     * Every assignment notifies all observers, even when the value does not change. A
     * hidden-controls value also stops new progress from reaching progressPresentation.
     */
    var controlsVisible = true
        set(value) {
            field = value
            playerControlObservers.forEach {
                it.onControlVisibilityChanged(value)
            }
        }

    /**
     * Progress is passed on only while the controls are visible and no scrub is in progress,
     * stamped with the current wall-clock time.
     */
    override fun onMediaProgressChanged(
        progressMs: Long,
        bufferProgressMs: Long,
        durationMs: Long,
        unixTimeStampMs: Long,
        streamType: AVVStreamType,
        restorePosition: PlayPosition,
    ) {
        if (controlsVisible && !timeBarScrubbing) {
            progressPresentation.onMediaProgressChanged(
                progressMs,
                bufferProgressMs,
                durationMs,
                streamType,
                System.currentTimeMillis()
            )
        }
    }

    /**
     * Called with computed progress values; it refreshes labels, observers, time bars and live
     * indicators in that order.
     */
    override fun onMediaProgressUiUpdate(values: MediaProgressUIValues) {
        positionViews.forEach {
            it.text = values.getReadablePosition()
        }

        durationViews.forEach {
            // Any live indicator state other than DISABLED, whether LIVE or DVR, replaces the
            // duration text with the fixed word "Live".
            it.text = if (values.getLiveIndicatorState() == LiveIndicatorState.DISABLED) {
                values.getReadableDuration()
            } else {
                "Live"
            }
        }

        playerControlObservers.forEach {
            it.onTimeBarUpdated(values.getTimeBarProgress(), values.getTimeBarDuration())
        }

        timeBars.forEach { timeBar ->
            timeBar.setPosition(values.getTimeBarProgress())
            timeBar.setBufferedPosition(values.getTimeBarBuffer())
            timeBar.setDuration(values.getTimeBarDuration())
            // Re-evaluated on every update. For a live stream with allowDVR false, the time bar is
            // disabled and cannot be scrubbed.
            timeBar.setEnabled(isDvrEnabled())
        }

        liveIndicatorButtonStates.forEach {
            // onStateEnabled is always called before onStateLive or onStateDVR, so a wrapper that
            // was disabled earlier becomes usable again before its look is chosen.
            when (values.getLiveIndicatorState()) {
                LiveIndicatorState.DISABLED -> it.onStateDisabled()
                LiveIndicatorState.LIVE -> {
                    it.onStateEnabled()
                    it.onStateLive()
                }

                LiveIndicatorState.DVR -> {
                    it.onStateEnabled()
                    it.onStateDVR()
                }
            }
        }
    }

    /**
     * Only MediaPlaybackState and PlayerMode values are handled; every other state, and every
     * other value of those two types, is ignored.
     */
    override fun onStateChanged(state: AVVPlayerState) {
        when (state) {
            is MediaPlaybackState -> {
                when (state) {
                    // Replay is disabled while playing and enabled when paused or ended. ENDED
                    // also disables the play/pause wrappers.
                    MediaPlaybackState.PLAYING -> {
                        playPauseButtonStates.forEach { it.onStatePlaying() }
                        replayButtonStates.forEach { it.onStateDisabled() }
                    }

                    MediaPlaybackState.PAUSED -> {
                        playPauseButtonStates.forEach { it.onStatePaused() }
                        replayButtonStates.forEach { it.onStateEnabled() }
                    }

                    MediaPlaybackState.ENDED -> {
                        playPauseButtonStates.forEach { it.onStateDisabled() }
                        replayButtonStates.forEach { it.onStateEnabled() }
                    }
                    else -> {}
                }
            }

            is PlayerMode -> {
                when (state) {
                    PlayerMode.INLINE -> fullscreenButtonStates.forEach { it.onStateInline() }
                    PlayerMode.PRESENTATION -> fullscreenButtonStates.forEach { it.onStatePresentation() }
                    else -> {}
                }
            }

            else -> {}
        }
    }

    /**
     * Drag positions go only to progressPresentation; the media session is not touched until the
     * scrub stops.
     */
    override fun onScrubMove(timeBar: TimeBar, position: Long) {
        progressPresentation.onScrubMove(position)
    }

    /**
     * Position labels are forced visible for the length of the scrub.
     */
    override fun onScrubStart(timeBar: TimeBar, position: Long) {
        timeBarScrubbing = true
        positionViews.forEach { it.visibility = View.VISIBLE }
        playerControlObservers.forEach { it.onTimeBarScrubStart(position) }
    }

    /**
     * A canceled scrub only clears the flag: there is no seek and no observer call, so the next
     * progress update moves the bar back.
     */
    override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
        timeBarScrubbing = false
        if (!canceled) {
            mediaSession.seekTo(position)
            playerControlObservers.forEach { it.onTimeBarScrubStop(position) }
        }
    }

    /**
     * With the progress bar disabled, the time bar is hidden and never gets this binding as a
     * listener, so it can produce no scrub events.
     */
    fun bindTimeBar(timeBar: AVVTimebar, skin: Skin?) {
        timeBar.visibility = if (showProgressBar) View.VISIBLE else View.GONE
        if (!showProgressBar) {
            return
        }
        timeBar.addListener(this@AVVPlayerControlBinding)
        timeBars.add(timeBar)
        // Played color and scrubber color both use the slider color; with no skin, the time bar
        // keeps its own colors.
        skin?.let { s ->
            timeBar.setBufferedColor(s.colors.sliderSeekbarBuffer.graphicalColor)
            timeBar.setUnplayedColor(s.colors.sliderBackground.graphicalColor)
            timeBar.setPlayedColor(s.colors.slider.graphicalColor)
            timeBar.setScrubberColor(s.colors.slider.graphicalColor)
        }
    }

    // Seeking is always allowed for non-live streams; live streams depend on the DVR setting.
    private fun isDvrEnabled(): Boolean {
        if (!isShownAsLiveStream) {
            return true
        } else {
            return allowDVR
        }

    }

    /**
     * Wraps the picker layout in a TrackSelectionViewState that gets this binding and a callback.
     * The callback chooses which category of the full track set the picker lists, and what a
     * selection does.
     */
    private fun bindTrackSelectionView(
        collection: ArrayList<TrackSelectionState<LinearLayout>>,
        titleView: View?,
        radioGroup: LinearLayout,
        itemLayoutRes: Int,
        skin: Skin?,
        callback: AVVTrackSelectionCallback,
    ) {
        collection.add(
            TrackSelectionViewState(
                radioGroup,
                itemLayoutRes,
                titleView,
                callback,
                this,
                skin,
            )
        )
    }

    fun bindSubtitleSelectionView(titleView: View?, radioGroup: LinearLayout, radioButtonRes: Int, skin: Skin?) {
        bindTrackSelectionView(
            collection = subtitleTrackSelectionStates,
            titleView = titleView,
            radioGroup = radioGroup,
            itemLayoutRes = radioButtonRes,
            skin = skin,
            callback = object : AVVTrackSelectionCallback {
                override fun onTrackSelected(track: AVVTrack) {
                    // The cast throws ClassCastException if the picker ever hands over a track
                    // that is not an AVVLanguageTrack.
                    mediaSession.switchSubtitle(track as AVVLanguageTrack)
                }

                override fun getTrackList(tracks: AVVTracks): List<AVVTrack> {
                    return tracks.subtitleTracks
                }
            }
        )
    }

    fun bindAudioSelectionView(titleView: View?, radioGroup: LinearLayout, radioButtonRes: Int, skin: Skin?) {
        bindTrackSelectionView(
            collection = audioTrackSelectionStates,
            titleView = titleView,
            radioGroup = radioGroup,
            itemLayoutRes = radioButtonRes,
            skin = skin,
            callback = object : AVVTrackSelectionCallback {
                override fun onTrackSelected(track: AVVTrack) {
                    mediaSession.switchAudio(track as AVVLanguageTrack)
                }

                override fun getTrackList(tracks: AVVTracks): List<AVVTrack> {
                    return tracks.audioTracks
                }
            }
        )
    }

    /**
     * Unlike the audio and subtitle versions, this one takes a TextView title and a skin that
     * cannot be null.
     */
    fun bindQualitySelectionView(titleView: TextView?, radioGroup: LinearLayout, radioButtonRes: Int, skin: Skin) {
        bindTrackSelectionView(
            collection = qualityTrackSelectionStates,
            titleView = titleView,
            radioGroup = radioGroup,
            itemLayoutRes = radioButtonRes,
            skin = skin,
            callback = object : AVVTrackSelectionCallback {
                override fun onTrackSelected(track: AVVTrack) {
                    // Quality tracks must be AVVBitrateTrack instances, or the cast throws.
                    mediaSession.switchVideoQuality(track as AVVBitrateTrack)
                }

                override fun getTrackList(tracks: AVVTracks): List<AVVTrack> {
                    return tracks.bitrateTracks
                }
            }
        )
    }

    /**
     * When time labels are turned off, the view is hidden and never registered, so progress
     * updates never write to it.
     */
    fun bindPositionView(view: TextView, skin: Skin?) {
        view.visibility = if (showTimeLabels) View.VISIBLE else View.GONE
        if (!showTimeLabels) {
            return
        }
        skin?.colors?.let {
            view.setTextColor(it.label.graphicalColor)
        }
        positionViews.add(view)
    }

    fun bindDurationView(view: TextView, skin: Skin?) {
        view.visibility = if (showTimeLabels) View.VISIBLE else View.GONE
        if (!showTimeLabels) {
            return
        }
        skin?.colors?.let {
            view.setTextColor(it.label.graphicalColor)
        }
        // The tap does nothing for non-live streams. For live streams it seeks to
        // progressPresentation.fakeDuration, the same target the live indicator uses.
        view.setOnClickListener {
            if (isShownAsLiveStream) {
                mediaSession.seekTo(
                    progressPresentation.fakeDuration,
                )
            }
        }
        durationViews.add(view)
    }

    /**
     * This overload keeps a single drawable and leaves the LIVE and DVR look to
     * TintedLiveIndicatorViewState. The indicator follows the progress bar flag, not a flag of its
     * own.
     */
    fun bindLiveIndicatorView(view: ImageView, drawable: Int, skin: Skin) {
        view.visibility = if (showProgressBar) View.VISIBLE else View.GONE
        if (!showProgressBar) {
            return
        }
        view.setImageResource(drawable)
        view.setOnClickListener {
            mediaSession.seekTo(progressPresentation.fakeDuration)
        }
        liveIndicatorButtonStates.add(TintedLiveIndicatorViewState(view, this, skin))
    }

    /**
     * This overload starts with the live drawable; DrawableLiveIndicatorViewState receives both
     * drawables for switching between them.
     */
    fun bindLiveIndicatorView(view: ImageView, liveDrawable: Int, dvrDrawable: Int, skin: Skin?) {
        view.visibility = if (showProgressBar) View.VISIBLE else View.GONE
        if (!showProgressBar) {
            return
        }
        view.setImageResource(liveDrawable)
        view.setOnClickListener {
            mediaSession.seekTo(progressPresentation.fakeDuration)
        }
        liveIndicatorButtonStates.add(
            DrawableLiveIndicatorViewState(
                view,
                skin,
                this,
                liveDrawable,
                dvrDrawable
            ),
        )
    }

    fun bindRewindButton(rewindButton: ImageView, skin: Skin?) {
        rewindButton.visibility = if (showRewindButton) View.VISIBLE else View.GONE
        if (!showRewindButton) {
            return
        }
        skin?.colors?.let {
            setColorTintToView(rewindButton, it.iconButtonPrimary)
        }
        rewindButton.setOnClickListener {
            // The skip length comes from the current progress values given the configured
            // rewindMs. Before any progress values exist, the value is null and the rewind is 0
            // ms.
            mediaSession.rewind(progressPresentation.mediaProgressUIValues?.getSkipBackwardsMs(rewindMs) ?: 0)
        }
        rewindButtons.add(rewindButton)
    }

    fun bindFastForwardButton(fastForwardButton: ImageView, skin: Skin?) {
        fastForwardButton.visibility = if (showFastForwardButton) View.VISIBLE else View.GONE
        if (!showFastForwardButton) {
            return
        }
        skin?.colors?.let {
            setColorTintToView(fastForwardButton, it.iconButtonPrimary)
        }
        fastForwardButton.setOnClickListener {
            // Works like rewind: the skip length comes from the progress values, or is 0 when none
            // exist yet.
            mediaSession.fastForward(
                progressPresentation.mediaProgressUIValues?.getSkipForwardMs(fastForwardMs)
                    ?: 0
            )
        }
        fastForwardButtons.add(fastForwardButton)
    }

    /**
     * Play, pause and play/pause views are never hidden by config; they are always registered.
     */
    fun bindPlayButton(playButton: ImageView, skin: Skin?) {
        val buttonState = PlayButtonViewState(
            playButton,
            skin,
            this
        )
        playPauseButtonStates.add(buttonState)
    }

    fun bindPauseButton(pauseButton: ImageView, skin: Skin?) {
        val pauseButtonState = PauseButtonViewState(
            pauseButton,
            skin,
            this
        )
        playPauseButtonStates.add(pauseButtonState)
    }

    fun bindPlayPauseButton(playPauseButton: ImageView, playDrawable: Int, pauseDrawable: Int, skin: Skin?) {
        // The wrapper takes the pause drawable before the play drawable, the reverse of this
        // method's own parameter order.
        val playPauseButtonState = PlayPauseButtonViewState(
            playPauseButton,
            skin,
            this,
            pauseDrawable,
            playDrawable
        )
        playPauseButtonStates.add(playPauseButtonState)
    }

    fun bindFullscreenButton(
        modeToggleButton: ImageView,
        enterFullscreenDrawableRes: Int,
        exitFullscreenDrawableRes: Int,
        skin: Skin?,
    ) {
        // In presentation-only mode the toggle is hidden and not registered, so PlayerMode changes
        // never reach it.
        modeToggleButton.visibility = if (isPresentationModeOnly) View.GONE else View.VISIBLE
        if (isPresentationModeOnly) {
            return
        }
        // Exit and enter drawables are passed in the reverse of this method's parameter order.
        val buttonState = FullscreenButtonViewState(
            modeToggleButton,
            skin,
            this,
            exitFullscreenDrawableRes,
            enterFullscreenDrawableRes
        )
        fullscreenButtonStates.add(buttonState)
    }

    fun bindReplayButton(replayButton: ImageView, skin: Skin?) {
        val buttonState = ReplayButtonViewState(
            replayButton,
            skin,
            this
        )
        replayButtonStates.add(buttonState)
    }

    /**
     * Only sets a color when both the skin and the view are present; otherwise the view keeps its
     * background.
     */
    fun bindBackground(backgroundView: ViewGroup?, skin: Skin?) {
        skin?.colors?.let { viewColors ->
            val color = viewColors.background
            backgroundView?.setBackgroundColor(color.graphicalColor)
        }
    }

    /**
     * Adds the new button, then applies the cast flag again to every registered button. Observers
     * hear onChromeCastButtonAvailable once per registered button, so with two buttons bound they
     * get two calls.
     */
    fun bindChromecastButton(castButton: MediaRouteButton) {
        mediaRouteButtons.add(castButton)
        mediaRouteButtons.forEach {
            if (showCastButton) {
                it.visibility = View.VISIBLE
                playerControlObservers.forEach {
                    it.onChromeCastButtonAvailable(true)
                }
                // Sets up the button with the application context, not the context passed in, so
                // the setup does not depend on that context object.
                CastButtonFactory.setUpMediaRouteButton(context.applicationContext, it)
            } else {
                it.visibility = View.GONE
                playerControlObservers.forEach {
                    it.onChromeCastButtonAvailable(false)
                }
            }
        }
    }

    /**
     * Unlike the other bind methods, this one registers the button and sets its click listener
     * even when showPromoButton hides it.
     */
    fun bindPromotionButton(promoButton: TextView, skin: Skin?) {
        promoButton.visibility = if (showPromoButton) View.VISIBLE else View.GONE
        promoButton.text = promoButtonText
        promoButton.setOnClickListener {
            // Always asks for an overlay of type UNKNOWN, whatever the promotion is.
            featureOverlayCreator?.create(AVVFeatureType.UNKNOWN)
        }
        promotionButtonViews.add(promoButton)
    }

    /**
     * The overloads without a skin pass null, so the bound view keeps its own colors and tint.
     */
    fun bindTimeBar(timeBar: AVVTimebar) {
        bindTimeBar(timeBar, null)
    }

    fun bindPromotionButton(promoButton: TextView) {
        bindPromotionButton(promoButton, null)
    }

    fun bindPositionView(textView: TextView) {
        bindPositionView(textView, null)
    }

    fun bindDurationView(textView: TextView) {
        bindDurationView(textView, null)
    }

    fun bindRewindButton(rewindButton: ImageView) {
        bindRewindButton(rewindButton, null)
    }

    fun bindFastForwardButton(fastForwardButton: ImageView) {
        bindFastForwardButton(fastForwardButton, null)
    }

    fun bindPlayButton(playButton: ImageView) {
        bindPlayButton(playButton, null)
    }

    fun bindPauseButton(pauseButton: ImageView) {
        bindPauseButton(pauseButton, null)
    }

    fun bindPlayPauseButton(playPauseButton: ImageView, playDrawable: Int, pauseDrawable: Int) {
        bindPlayPauseButton(playPauseButton, playDrawable, pauseDrawable, null)
    }

    fun bindFullscreenButton(modeToggleButton: ImageView, enterFullscreenDrawableRes: Int, exitFullscreenDrawableRes: Int) {
        bindFullscreenButton(modeToggleButton, enterFullscreenDrawableRes, exitFullscreenDrawableRes, null)
    }

    fun bindReplayButton(replayButton: ImageView) {
        bindReplayButton(replayButton, null)
    }

    /**
     * Shared base of the view-state wrappers: the binding switches them on or off and can read the
     * wrapped view.
     */
    interface ButtonState<T : View> {

        fun onStateDisabled()
        fun onStateEnabled()
        val view: T
    }

    interface PlayButtonState<T : View> : ButtonState<T> {
        fun onStatePlaying()
        fun onStatePaused()
    }

    interface ReplayButtonState<T : View> : ButtonState<T>

    interface FullscreenButtonState<T : View> : ButtonState<T> {
        fun onStatePresentation()
        fun onStateInline()
    }

    private interface ToggleButtonState<T : View> : ButtonState<T> {
        fun onStateToggleOn()
        fun onStateToggleOff()
    }

    interface LiveIndicatorButtonState<T : View> : ButtonState<T> {
        fun onStateLive()
        fun onStateDVR()
    }

    /**
     * Also a click listener. itemViewRes names the layout used for each track entry, and
     * onUpdateTracks receives the full track set, not a single category.
     */
    interface TrackSelectionState<T : ViewGroup> : ButtonState<T>, View.OnClickListener {
        val itemViewRes: Int
        fun onUpdateTracks(tracks: AVVTracks)
    }

    /**
     * Applies the color as an ImageView color filter; it is used for the rewind and fast-forward
     * icons.
     */
    internal fun setColorTintToView(view: ImageView, color: AVVColor) {
        view.setColorFilter(color.graphicalColor)
    }

    /**
     * Exposed as a read-only List but backed by an ArrayList, which attach, detach and release
     * cast back to in order to change it.
     */
    override val playerControlObservers: List<AVVPlayerControlsObserver> = arrayListOf()

    /**
     * ArrayList allows duplicates, so attaching the same observer twice delivers each event to it
     * twice.
     */
    override fun attachPlayerControlsObserver(observer: AVVPlayerControlsObserver) {
        (playerControlObservers as? ArrayList)?.add(observer)
    }

    /**
     * Removes only the first matching entry, so an observer attached twice stays attached once.
     */
    override fun detachPlayerControlsObserver(observer: AVVPlayerControlsObserver) {
        (playerControlObservers as? ArrayList)?.remove(observer)
    }

    /**
     * Each category is checked on its own. For example, tracks with audio but no subtitles enable
     * and refresh the audio pickers and disable the subtitle pickers.
     */
    override fun onTracksChanged(tracks: AVVTracks) {
        if (tracks.audioTracks.isEmpty()) {
            audioTrackSelectionStates.forEach { it.onStateDisabled() }
        } else {
            audioTrackSelectionStates.forEach {
                it.onStateEnabled()
                it.onUpdateTracks(tracks)
            }
        }

        if (tracks.subtitleTracks.isEmpty()) {
            subtitleTrackSelectionStates.forEach { it.onStateDisabled() }
        } else {
            subtitleTrackSelectionStates.forEach {
                it.onStateEnabled()
                it.onUpdateTracks(tracks)
            }
        }

        if (tracks.bitrateTracks.isEmpty()) {
            qualityTrackSelectionStates.forEach { it.onStateDisabled() }
        } else {
            qualityTrackSelectionStates.forEach {
                it.onStateEnabled()
                it.onUpdateTracks(tracks)
            }
        }

        // Observers are told after every picker has been updated.
        playerControlObservers.forEach { it.onTracksChanged(tracks) }
    }

    /**
     * Lets one picker implementation serve audio, subtitle and quality: getTrackList picks the
     * category from the full track set, and onTrackSelected sends the choice to the media session.
     */
    interface AVVTrackSelectionCallback {
        fun onTrackSelected(track: AVVTrack)
        fun getTrackList(tracks: AVVTracks): List<AVVTrack>
    }
}
