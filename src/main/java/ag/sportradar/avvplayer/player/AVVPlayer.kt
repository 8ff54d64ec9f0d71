/*
 * Drives a video player from setup to teardown. It builds the overlays, the layered player view,
 * the media session, the mode manager and the control binding. The start-up chain runs in this
 * order: `setup`, then the view being drawn, then the licence check, then an off-thread config
 * load and adaptation, then the pre-video flow, then the stream URL request, then DRM licence
 * preparation and finally `mediaSession.create`. Every step reports through the shared state
 * observable. The player also observes that observable, so its `onStateChanged` shows the loading
 * indicator, the end screen or the error view. Errors raised anywhere go through `failWith`, which
 * releases the session. After `destroy`, `setup` only logs and returns.
 */
package ag.sportradar.avvplayer.player

import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.config.AVVConfigAdaptationCallback
import ag.sportradar.avvplayer.config.AVVPlayerConfigConvertible
import ag.sportradar.avvplayer.config.ConfigAdaptation
import ag.sportradar.avvplayer.player.advertisement.AVVAdvertisementOverlayDelegate
import ag.sportradar.avvplayer.player.analytics.AVVAnalyticsDelegate
import ag.sportradar.avvplayer.player.analytics.AnalyticsCreator
import ag.sportradar.avvplayer.player.chromecast.AVVConfigToCastMetaDataMappingDelegate
import ag.sportradar.avvplayer.player.chromecast.AVVRemoteDeviceInfoDelegate
import ag.sportradar.avvplayer.player.controls.AVVControlOverlayDelegate
import ag.sportradar.avvplayer.player.controls.AVVPlayerControlBinding
import ag.sportradar.avvplayer.player.controls.AVVPlayerControlsObserver
import ag.sportradar.avvplayer.player.customMessage.CustomUserMessages
import ag.sportradar.avvplayer.player.debug.AVVDefaultDebugViewDelegate
import ag.sportradar.avvplayer.player.drm.provider.DrmProviderFactory
import ag.sportradar.avvplayer.player.endscreen.AVVEndScreenOverlayDelegate
import ag.sportradar.avvplayer.player.endscreen.EndScreenFlow
import ag.sportradar.avvplayer.player.error.AVVError
import ag.sportradar.avvplayer.player.error.AVVError.Type.ConfigLoadError
import ag.sportradar.avvplayer.player.error.AVVError.Type.StreamAccessError
import ag.sportradar.avvplayer.player.error.AVVError.Type.StreamAccessLoadError
import ag.sportradar.avvplayer.player.error.AVVErrorOverlayDelegate
import ag.sportradar.avvplayer.player.error.AVVRestorablePlayer
import ag.sportradar.avvplayer.player.error.DefaultErrorTranslator
import ag.sportradar.avvplayer.player.exoplayer.AVVExoplayerHolder
import ag.sportradar.avvplayer.player.exoplayer.AVVPlayerSettings
import ag.sportradar.avvplayer.player.feature.AVVFeatureOverlayDelegate
import ag.sportradar.avvplayer.player.feature.FeatureOverlayCreator
import ag.sportradar.avvplayer.player.licencing.LicencePrefs
import ag.sportradar.avvplayer.player.loadingindicator.AVVLoadingIndicatorOverlayDelegate
import ag.sportradar.avvplayer.player.mediasession.AVVMediaSession
import ag.sportradar.avvplayer.player.mediasession.MediaControllable
import ag.sportradar.avvplayer.player.mediasession.MediaPlaybackState
import ag.sportradar.avvplayer.player.mediasession.MediaSessionState
import ag.sportradar.avvplayer.player.modes.AVVModeControllable
import ag.sportradar.avvplayer.player.modes.AVVModeManager
import ag.sportradar.avvplayer.player.modes.AVVModeManagerCustom
import ag.sportradar.avvplayer.player.modes.AVVOrientationBehaviorDelegate
import ag.sportradar.avvplayer.player.modes.FullscreenLayoutChangesDelegate
import ag.sportradar.avvplayer.player.modes.ModeManager
import ag.sportradar.avvplayer.player.modes.PlayerMode
import ag.sportradar.avvplayer.player.playbackoptions.PlayPosition
import ag.sportradar.avvplayer.player.playbackoptions.PlayPositionTracker
import ag.sportradar.avvplayer.player.playbackoptions.PlayPositionType
import ag.sportradar.avvplayer.player.preview.AVVPreviewOverlayDelegate
import ag.sportradar.avvplayer.player.progress.AVVMediaProgressObserver
import ag.sportradar.avvplayer.player.resume.AVVResumeOverlayDelegate
import ag.sportradar.avvplayer.player.skin.Skin
import ag.sportradar.avvplayer.player.states.AVVPlayerState
import ag.sportradar.avvplayer.player.states.AVVStateObservable
import ag.sportradar.avvplayer.player.states.AVVStateObserver
import ag.sportradar.avvplayer.player.states.CurrentStates
import ag.sportradar.avvplayer.player.states.InitState
import ag.sportradar.avvplayer.player.states.InitState.CONFIG_LOADED
import ag.sportradar.avvplayer.player.states.InitState.CONFIG_PREPARED
import ag.sportradar.avvplayer.player.states.InitState.PLAYER_DESTROYED
import ag.sportradar.avvplayer.player.states.InitState.STREAM_URL_PROVIDED
import ag.sportradar.avvplayer.player.states.StateError
import ag.sportradar.avvplayer.player.tracks.AVVTrackObserver
import ag.sportradar.avvplayer.player.tracks.captions.SubtitleOverlayDelegate
import ag.sportradar.avvplayer.player.ui.AVVLayerControllable
import ag.sportradar.avvplayer.player.ui.AVVPlayerView
import ag.sportradar.avvplayer.player.ui.OverlayDelegates
import ag.sportradar.avvplayer.player.ui.OverlayType.CONTROLS
import ag.sportradar.avvplayer.player.ui.OverlayType.DEBUG
import ag.sportradar.avvplayer.player.ui.OverlayType.END_SCREEN
import ag.sportradar.avvplayer.player.ui.OverlayType.ERROR
import ag.sportradar.avvplayer.player.ui.OverlayType.EXO_PLAYER
import ag.sportradar.avvplayer.player.ui.OverlayType.FEATURE
import ag.sportradar.avvplayer.player.ui.OverlayType.LOADING
import ag.sportradar.avvplayer.player.ui.OverlayType.PREVIEW
import ag.sportradar.avvplayer.player.ui.OverlayType.SUBTITLES
import ag.sportradar.avvplayer.player.ui.OverlayType.WATERMARK
import ag.sportradar.avvplayer.player.ui.PlayerViewLayoutObserver
import ag.sportradar.avvplayer.player.ui.PxTpDpConverter
import ag.sportradar.avvplayer.player.watermark.AVVDefaultWatermarkOverlay
import ag.sportradar.avvplayer.streamurlproviding.AVVStreamUrlProviderFactory
import ag.sportradar.avvplayer.streamurlproviding.AVVStreamUrlProviderResult
import ag.sportradar.avvplayer.streamurlproviding.AVVStreamUrlProviderResult.Type
import ag.sportradar.avvplayer.streamurlproviding.StreamUrlAdaptation
import ag.sportradar.avvplayer.util.AVVLog

import android.content.Context
import android.content.res.Configuration
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The overlay delegates are gathered into `overlays`. A null `errorOverlayDelegate` means failures
 * show no error view. A null `fullscreenLayoutChangesDelegate` selects the default mode manager.
 * The class acts as a state observer (registered in `init`), as the restorable player handed to
 * the error view, and as a layout observer of its own view.
 */
class AVVPlayer(
    val context: Context,
    playerMode: PlayerMode,
    playerContainer: ViewGroup?,
    remoteDeviceInfoDelegate: AVVRemoteDeviceInfoDelegate,
    subtitleOverlayDelegate: SubtitleOverlayDelegate,
    controlOverlayDelegate: AVVControlOverlayDelegate,
    adOverlayDelegate: AVVAdvertisementOverlayDelegate,
    loadingIndicatorDelegate: AVVLoadingIndicatorOverlayDelegate,
    previewOverlayDelegate: AVVPreviewOverlayDelegate,
    resumeOverlayDelegate: AVVResumeOverlayDelegate,
    featureOverlayDelegate: AVVFeatureOverlayDelegate,
    endScreenOverlayDelegate: AVVEndScreenOverlayDelegate,
    errorOverlayDelegate: AVVErrorOverlayDelegate?,
    private val streamUrlProviderFactory: AVVStreamUrlProviderFactory,
    private val drmProviderFactory: DrmProviderFactory,
    configToCastMetaDataMappingDelegate: AVVConfigToCastMetaDataMappingDelegate,
    private val orientationBehaviorDelegate: AVVOrientationBehaviorDelegate,
    fullscreenLayoutChangesDelegate: FullscreenLayoutChangesDelegate?,
    analyticsDelegates: List<AVVAnalyticsDelegate>,
    private val settings: AVVPlayerSettings
) : AVVStateObserver, AVVRestorablePlayer, PlayerViewLayoutObserver {

    /**
     * Holds the subscriptions for the config load and the stream URL request. `destroy` clears
     * them, so a pending response no longer reaches a player whose view is gone.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Single source of the player's states. `addStateObserver`, `removeStateObserver` and
     * `currentStates()` all go through it.
     */
    private val stateObservable: AVVStateObservable = AVVStateObservable(this, playerMode)

    /**
     * Owns the ExoPlayer instance. Its `simpleExoPlayer` is shared with the debug overlay and
     * analytics. It is released in `destroy` only when `killPlaybackThread` is true.
     */
    private val playerHolder: AVVExoplayerHolder = AVVExoplayerHolder(context, settings)

    /**
     * The debug and watermark delegates are always the defaults; the rest come from the
     * constructor. `error` may stay null, and `didFail` then adds no error layer.
     */
    private val overlays: OverlayDelegates = OverlayDelegates().apply {
        remoteDeviceInfo = remoteDeviceInfoDelegate
        subtitles = subtitleOverlayDelegate
        controls = controlOverlayDelegate
        ads = adOverlayDelegate
        loadingIndicator = loadingIndicatorDelegate
        preview = previewOverlayDelegate
        resume = resumeOverlayDelegate
        features = featureOverlayDelegate
        endScreen = endScreenOverlayDelegate
        error = errorOverlayDelegate
        debug = AVVDefaultDebugViewDelegate()
        watermark = AVVDefaultWatermarkOverlay()
    }

    /**
     * Registering the player here lets `onPlayerViewSizeKnown` start the licence check and config
     * load once the view first gets a size.
     */
    private val playerView: AVVPlayerView = AVVPlayerView(context).apply {
        layoutObservers.add(this@AVVPlayer)
    }

    /**
     * Chooses which URL `createMediaSession` plays. It starts as Main and is changed only by
     * `restorePlayer`.
     */
    private var streamType: Type = Type.Main
    /**
     * Kotlin runs property initializers in declaration order, so `playerHolder`,
     * `stateObservable`, `playerView` and `overlays` must stay declared above this line.
     */
    private val mediaSession: AVVMediaSession =
        AVVMediaSession(context, playerHolder, stateObservable, playerView, overlays, configToCastMetaDataMappingDelegate)
    /**
     * A caller-supplied fullscreen delegate selects the custom manager. Otherwise the default
     * manager is built with the context and this player.
     */
    private val modeManager: ModeManager =
        fullscreenLayoutChangesDelegate?.let {
            AVVModeManagerCustom(playerMode, playerContainer, playerView, stateObservable, mediaSession, it)
        } ?: AVVModeManager(context, playerMode, playerContainer, playerView, stateObservable, mediaSession, this)

    /**
     * The binding is passed as the observer of state, media progress and track events, so it
     * follows playback from the first state change.
     */
    private val playerControlBinding: AVVPlayerControlBinding =
        AVVPlayerControlBinding(context, mediaSession, modeManager).apply {
            addStateObserver(this)
            addMediaProgressObserver(this)
            addTrackObserver(this)
        }
    /**
     * Builds analytics from the delegates each time a config is prepared or restored.
     * `releaseCurrentMediaSession` destroys it again.
     */
    private val analyticsCreator = AnalyticsCreator(analyticsDelegates)
    /**
     * Receives the media id and its enabled flag from each loaded config. It is attached as a
     * state observer in `init` and detached in `destroy`.
     */
    private val playPositionTracker: PlayPositionTracker = PlayPositionTracker(context, mediaSession)

    /**
     * Set by `setup`. If it is null, `loadConfig` emits LOADING_CONFIG and then does nothing more.
     */
    private var videoConfigConvertible: AVVPlayerConfigConvertible? = null
    /**
     * Kept so the end screen's "play next" path can call `setup` again with the same adaptation.
     */
    private var configAdaptationCallback: AVVConfigAdaptationCallback? = null
    /**
     * Null until a config has been adapted and prepared. `restorePlayer`, `createPreVideoFlow` and
     * `createEndScreen` do nothing while it is null.
     */
    private var config: AVVConfig? = null
    /**
     * Cached adapted provider result. `restorePlayer` reuses it while `isResultValid` holds,
     * instead of requesting a new URL.
     */
    private var streamUrlProviderResult: AVVStreamUrlProviderResult? = null
    /**
     * Non-null only while an end screen exists. `onRemoveEndScreenView` sets it back to null.
     */
    private var endScreenFlow: EndScreenFlow? = null
    /**
     * Non-null from `createPreVideoFlow` until its `onPlayStream` fires. Meanwhile activity pause
     * and resume are forwarded to it.
     */
    private var preVideoProcessWrapper: PreVideoProcessWrapper? = null

    //region Setup

    init {
        // The player registers itself first so that errors and playback states reach its own
        // `onStateChanged`.
        addStateObserver(this)
        addStateObserver(playPositionTracker)
    }

    @JvmOverloads
    fun setup(
        videoConfigConvertible: AVVPlayerConfigConvertible,
        configAdaptationCallback: AVVConfigAdaptationCallback? = null
    ) {

        // A destroyed instance has released its player and view, so setup is refused rather than
        // restarted.
        if (currentStates().currentInitState == InitState.PLAYER_DESTROYED) {
            AVVLog.e(javaClass.simpleName, "You are calling setup() on a player instance that has been destroyed. You have to create a new AVVPlayer instance first.")
            return
        }

        // Nothing is released on the first setup, because no media session state exists yet. A
        // later setup, such as one from the end screen, releases the running session first.
        if (haveToReleaseCurrentMediaSessionFirst()) releaseCurrentMediaSession()

        this.configAdaptationCallback = configAdaptationCallback
        this.videoConfigConvertible = videoConfigConvertible

        // The view must be in its container before its draw state is checked below. The empty
        // layers must exist before `addInitialLayersToPlayerView` fills them.
        modeManager.setPlayerViewToContainer()
        playerView.createEmptyLayers()

        // If the view is already laid out, loading starts here instead of waiting for
        // `onPlayerViewSizeKnown`.
        if (playerView.isDrawn) {
            AVVLog.d("PlayerView", "onPlayerViewAlreadyDrawn(${playerView.width}, ${playerView.height})")
            onPlayerViewIsDrawn()
        }
    }

    /**
     * Returns true only when a media session state exists and is not RELEASED. A null state (no
     * session yet) gives false.
     */
    private fun haveToReleaseCurrentMediaSessionFirst(): Boolean =
        currentStates().currentMediaSessionState?.let {
            it != MediaSessionState.RELEASED
        } ?: false

    /**
     * The ExoPlayer, loading and debug layers are added before any config is loaded. An invalid
     * licence stops the chain before the config request.
     */
    private fun onPlayerViewIsDrawn() {
        addInitialLayersToPlayerView()
        if (checkLicence()) loadConfig()
    }

    /**
     * An invalid licence is reported through `failWith` with the NoValidLicence code, the
     * licence's own message and external code -1. `onStateChanged` then shows the error layer.
     */
    private fun checkLicence(): Boolean {
        val licence = LicencePrefs.get(context)
        if (!licence.valid) {
            val errorType = AVVError.Type.NoValidLicence
            failWith(AVVError.create(errorType.errorCode, "", licence.message, -1))
            return false
        }
        return true
    }

    /**
     * The layers are added in a fixed order: ExoPlayer surface, then loading indicator, then debug
     * info. Debug info is visible only when `settings.showVideoDebugInfo` is set, and GONE
     * otherwise.
     */
    private fun addInitialLayersToPlayerView() {
        playerView.addLayer(EXO_PLAYER, playerHolder.createPlayerView())
        playerView.addLayer(LOADING, overlays.loadingIndicator.onCreateLoadingIndicator(playerView))
        playerView.addLayer(DEBUG, overlays.debug.onCreateDebugInfo(playerView, playerHolder.simpleExoPlayer), if (settings.showVideoDebugInfo) View.VISIBLE else View.GONE)
    }

    /**
     * The dp conversion only feeds the log line. This callback is what starts licence checking and
     * config loading when the view is not yet drawn in `setup`.
     */
    override fun onPlayerViewSizeKnown(width: Int, height: Int) {
        val widthDp = PxTpDpConverter.convert(width)
        val heightDp = PxTpDpConverter.convert(height)
        AVVLog.d("PlayerView", "onPlayerViewSizeKnown(${widthDp}dp, ${heightDp}dp)")
        onPlayerViewIsDrawn()
    }

    /**
     * Only logs the new size; a resize does not reload anything.
     */
    override fun onPlayerViewSizeChanged(width: Int, height: Int) {
        val widthDp = PxTpDpConverter.convert(width)
        val heightDp = PxTpDpConverter.convert(height)
        AVVLog.d("PlayerView", "onPlayerViewSizeChanged(${widthDp}dp, ${heightDp}dp)")
    }

    //endregion

    //region Config

    private fun loadConfig() {
        // This state is emitted before the null check, so observers see LOADING_CONFIG even when
        // no convertible is set.
        stateObservable.changeState(InitState.LOADING_CONFIG)
        videoConfigConvertible?.apply {
            // The config is produced on the IO scheduler and delivered on the main thread, because
            // the success path touches views and emits states.
            asPlayerConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<AVVConfig> {
                    override fun onSubscribe(d: Disposable) {
                        // Tracking the disposable lets `destroy` cancel a load that is still in
                        // flight.
                        disposables.add(d)
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        // Every load failure, whatever its cause, becomes a ConfigLoadError.
                        failWith(AVVError.create(ConfigLoadError))
                    }

                    override fun onSuccess(configuration: AVVConfig) {
                        // CONFIG_LOADED marks the raw config. CONFIG_PREPARED is emitted only
                        // after adaptation and validation below.
                        stateObservable.changeState(CONFIG_LOADED)

                        //CONFIG ADAPTATION: Adapt config if adapter available, validate and prepare
                        ConfigAdaptation(configuration).apply {
                            configAdaptationCallback?.also { adaptTo(it) }
                            adaptConfigFeatureItemsToAccessRights()
                            validate(CastContextConfigValidationAdapter())
                        }.also {
                            config = configuration
                            stateObservable.changeState(CONFIG_PREPARED)
                        }
                        // Runs only after `config` is assigned, because `createPreVideoFlow` reads
                        // the field rather than the parameter.
                        playerHolder.limitMaxVideoBitrateAccordingToConfig(configuration)
                        playPositionTracker.mediaId = configuration.videoId
                        playPositionTracker.enabled = configuration.playbackOptions.trackProgressEnabled
                        createSubtitleOverlay(configuration)
                        createWatermarkOverlay(configuration)
                        createPreVideoFlow()
                        analyticsCreator.createAnalyticsWhenConfigIsLoaded(context, playerHolder.simpleExoPlayer, configuration)
                    }
                })
        }
    }

    /**
     * The stream URL is requested only when the pre-video wrapper calls `onPlayStream`. The
     * wrapper reference is cleared at that point, so lifecycle calls stop reaching it.
     */
    private fun createPreVideoFlow() {
        config?.let { config ->
            preVideoProcessWrapper = object : PreVideoProcessWrapper(context, config, overlays, playerView) {
                override fun onPlayStream(playPosition: PlayPosition) {
                    preVideoProcessWrapper = null
                    setPlayPositionToMediaSession(playPosition, config)
                    composeStreamUrl(config)
                }
            }
            preVideoProcessWrapper?.start()
        }
    }

    /**
     * The watermark layer is added only when the config enables it.
     */
    private fun createWatermarkOverlay(configuration: AVVConfig) {
        val watermark = configuration.watermark
        if (watermark.enabled) {
            val watermarkOverlay = overlays.watermark.onCreateView(context, playerView, watermark)
            playerView.addLayer(WATERMARK, watermarkOverlay)
        }
    }

    /**
     * The subtitle layer is always added, styled with the config's skin.
     */
    private fun createSubtitleOverlay(config: AVVConfig) {
        val subtitleView = overlays.subtitles.onCreateView(context, playerView, config.skin)
        playerView.addLayer(SUBTITLES, subtitleView)
    }

    //endregion

    //region Restore Player

    override fun restorePlayer(playPosition: PlayPosition, streamType: Type) {
        // Does nothing without a prepared config. It removes the error view, reapplies the
        // position, emits CONFIG_PREPARED again and rebuilds analytics, which `didFail` destroyed.
        // A cached result still valid at the current time skips the URL request; otherwise
        // `composeStreamUrl` runs again.
        config?.let { conf ->
            this.streamType = streamType
            playerView.removeErrorView()
            setPlayPositionToMediaSession(playPosition, conf)
            stateObservable.changeState(CONFIG_PREPARED)
            analyticsCreator.createAnalyticsWhenConfigIsLoaded(context, playerHolder.simpleExoPlayer, conf)
            streamUrlProviderResult?.also {
                if (it.isResultValid(System.currentTimeMillis())) {
                    stateObservable.changeState(STREAM_URL_PROVIDED)
                    createMediaSession(conf, it)
                    return
                }
            }
            composeStreamUrl(conf)
        }
    }

    /**
     * An UNSET position falls back to the config's default play position. Any other type wins over
     * the config.
     */
    private fun setPlayPositionToMediaSession(playPosition: PlayPosition, conf: AVVConfig) {
        if (playPosition.type != PlayPositionType.UNSET) {
            mediaSession.initialPlayPosition = playPosition
        } else {
            mediaSession.initialPlayPosition = conf.playbackOptions.playPosition
        }
    }

    /**
     * Delegates to the media session, which holds the position to resume from.
     */
    override fun getRestorePosition(): PlayPosition = mediaSession.getRestorePosition()

    //endregion

    //region Media Session

    private fun composeStreamUrl(config: AVVConfig) {
        // The provider is created from the class named in the config. `requestData` must be set
        // before `streamUrl` is called.
        config.streamUrlProviderInfo.also { streamInfo ->
            streamUrlProviderFactory.createStreamUrlProvider(streamInfo.providerClass).apply {
                requestData = config.streamUrlProviderInfo.requestData
                streamUrl(streamInfo.data)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleObserver<AVVStreamUrlProviderResult> {
                        override fun onSubscribe(d: Disposable) {
                            disposables.add(d)
                        }

                        override fun onError(e: Throwable) {
                            // Errors that already are `AVVError` keep their codes; anything else
                            // becomes StreamAccessLoadError.
                            failWith(e as? AVVError ?: AVVError.create(StreamAccessLoadError))
                        }

                        override fun onSuccess(url: AVVStreamUrlProviderResult) {
                            // The adapted result is cached for `restorePlayer`. The controls are
                            // created before the media session, and only on this fresh-request
                            // path.
                            streamUrlProviderResult = adaptStreamUrlProviderResult(url, config)
                            stateObservable.changeState(STREAM_URL_PROVIDED)
                            createControlOverlay(config)
                            // The `!!` holds because the field was assigned two lines above.
                            createMediaSession(config, streamUrlProviderResult!!)
                        }
                    })
            }
        }
    }

    /**
     * Rewrites the Main and Backup URLs in place with the config's adaptation and returns the same
     * object. A missing URL is skipped.
     */
    private fun adaptStreamUrlProviderResult(url: AVVStreamUrlProviderResult, config: AVVConfig): AVVStreamUrlProviderResult {
        val streamUrl = url.getStreamUrl(Type.Main)
        val backupStreamUrl = url.getStreamUrl(Type.Backup)
        if (streamUrl != null) {
            url.addStreamUrl(Type.Main, StreamUrlAdaptation(streamUrl).adaptTo(config))
        }
        if (backupStreamUrl != null) {
            url.addStreamUrl(Type.Backup, StreamUrlAdaptation(backupStreamUrl).adaptTo(config))
        }
        return url
    }

    /**
     * The DRM licence is prepared before any URL is chosen, using the token the stream URL
     * provider returned. This happens only when the config carries a licence.
     */
    private fun createMediaSession(config: AVVConfig, streamUrlProviderResult: AVVStreamUrlProviderResult) {
        config.drmData.getDrmLicence()
            ?.also {
                val drmTokenPassedFromStreamUrlProviderToLicenceProvider = streamUrlProviderResult.drmToken
                drmProviderFactory.createStreamUrlProvider(config.drmData.provider)
                    .prepareLicence(it, drmTokenPassedFromStreamUrlProviderToLicenceProvider)
            }

        // Backup falls back to Main, then to an empty string. For example, if `streamType` is
        // Backup and the result has only a Main URL, the Main URL is played.
        val streamUrl = when (streamType) {
            Type.Backup -> {
                streamUrlProviderResult.getStreamUrl(Type.Backup)
                    ?: streamUrlProviderResult.getStreamUrl(Type.Main) ?: ""
            }
            else -> { streamUrlProviderResult.getStreamUrl(Type.Main) ?: "" }
        }
        // An empty URL is reported as StreamAccessError, and no session is created.
        if (streamUrl.isNotEmpty()) {
            analyticsCreator.notifyAnalyticsWhenStreamUrlIsProvided(context, playerHolder.simpleExoPlayer, config, streamUrl)
            mediaSession.create(config, streamUrl)
        } else {
            failWith(AVVError.create(StreamAccessError.errorCode, "", "StreamUrlProvider failed to provide a StreamUrl.", -1))
        }
    }

    //endregion

    //region Control Overlay

    private fun createControlOverlay(config: AVVConfig) {
        // The binding gets the config and a feature overlay creator. The creator's adapter adds
        // and removes the FEATURE layer on this view.
        playerControlBinding.apply {
            setConfig(config)
            featureOverlayCreator = FeatureOverlayCreator(config, overlays.features, object : FeatureOverlayCreator.Adapter {
                override fun getParentView(): ViewGroup = playerView
                override fun onFeatureOverlayViewCreated(view: View) {
                    playerView.addLayer(FEATURE, view)
                }

                override fun onRemoveFeatureView() {
                    playerView.removeLayer(FEATURE)
                }
            })
        }
        // The controls layer is built only after the binding is configured, because the binding is
        // passed to the delegate.
        val controlOverlay = overlays.controls.onCreateControls(playerView, playerControlBinding, mediaSession, modeManager, config)
        playerView.addLayer(CONTROLS, controlOverlay)
    }

    //endregion

    //region Control State Changes

    override fun onStateChanged(state: AVVPlayerState) {
        // Errors go to `didFail`. BUFFERING shows the loading layer, ENDED builds the end screen,
        // and any other playback state hides the loading layer. A PREPARED media session also
        // hides it. Every state is logged at the end.
        if (state is StateError) {
            didFail(state)
        } else if (state is MediaPlaybackState) {
            when (state) {
                MediaPlaybackState.BUFFERING -> playerView.setLayerVisibility(LOADING, View.VISIBLE)
                MediaPlaybackState.ENDED -> createEndScreen()
                else -> playerView.setLayerVisibility(LOADING, View.GONE)
            }
        } else if (state is MediaSessionState && state == MediaSessionState.PREPARED) {
            playerView.setLayerVisibility(LOADING, View.GONE)
        }
        logStateChange(state)
    }

    /**
     * The end screen's "play" action reruns `setup` with the new config and the kept adaptation
     * callback, which restarts the whole chain. "Replay" seeks to the config's start position.
     */
    private fun createEndScreen() {
        config?.also { config ->
            endScreenFlow = EndScreenFlow(config, overlays.endScreen, object : EndScreenFlow.Adapter {
                override fun onPlayStream(configuration: AVVPlayerConfigConvertible?) {
                    configuration?.also { setup(it, configAdaptationCallback) }
                }

                override fun onReplayStream() {
                    mediaSession.seekToPlayPosition(config.playbackOptions.playPosition)
                }

                override fun getParentView(): ViewGroup = playerView
                override fun onEndScreenViewCreated(view: View) {
                    playerView.addLayer(END_SCREEN, view)
                }

                override fun onRemoveEndScreenView() {
                    playerView.removeLayer(END_SCREEN)
                    endScreenFlow = null
                }
            })
            // The `!!` holds because the field was assigned just above on the main thread.
            endScreenFlow!!.create()
        }
    }

    private fun logStateChange(state: AVVPlayerState) {
        if (state is StateError) {
            AVVLog.e(javaClass.simpleName, "localized: ${state.error.localizedMessage}\ntechnical: ${state.error.technicalDescription}\n internalCode: ${state.error.internalErrorCode} externalCode: ${state.error.externalErrorCode}")
        } else {
            AVVLog.d(javaClass.simpleName, state.message())
        }
    }

    //endregion

    //region Failed

    private fun didFail(errorState: StateError) {
        // Analytics are notified only when a config exists. Releasing the session also destroys
        // the analytics.
        config?.also { analyticsCreator.notifyAVVPlayerFailedWith(context, playerHolder.simpleExoPlayer, it, errorState.error) }
        releaseCurrentMediaSession()
        // When no config exists, default user messages and skin are used.
        // `errorState.restorePlayer` is handed to the error view.
        overlays.error?.also { errorOverlay ->
            val customMessages = config?.customUserMessages ?: CustomUserMessages.Builder().build()
            val skin = config?.skin ?: Skin.Builder().build()
            val translatedError = DefaultErrorTranslator().translate(context, errorState.error, customMessages)
            val errorView = errorOverlay.onCreateErrorView(playerView, translatedError, skin, errorState.restorePlayer)
            playerView.addLayer(ERROR, errorView)
        }
        // The loading layer is hidden whether or not an error view was added.
        playerView.setLayerVisibility(LOADING, View.GONE)
    }

    /**
     * Also destroys the analytics, so any later start rebuilds them.
     */
    private fun releaseCurrentMediaSession() {
        mediaSession.release()
        analyticsCreator.destroy(playerHolder.simpleExoPlayer)
    }

    //endregion

    //region Lifecycle

    fun onActivityResume() {
        mediaSession.onActivityResumed()
        preVideoProcessWrapper?.onActivityResumed()
        endScreenFlow?.onActivityResumed()
    }

    /**
     * The pause is forwarded to the session and any active flows. Then every state observer still
     * attached is logged as a warning.
     */
    fun onActivityPause() {
        mediaSession.onActivityPaused()
        preVideoProcessWrapper?.onActivityPaused()
        endScreenFlow?.onActivityPaused()
        stateObservable.stateObserverList.let { observers ->
            if (observers.isNotEmpty()) {
                val simpleName = javaClass.simpleName
                AVVLog.w(simpleName, "There are ${observers.size} StateObservers still subscribed to AVVPlayer after Activity onPause(). Consider removing them")
                observers.forEach {
                    AVVLog.w(simpleName, "${it.javaClass.simpleName} still subscribed as StateObserver after onPause()")
                }
            }
        }
    }

    /**
     * Activity destruction is handled entirely by `destroy`.
     */
    fun onActivityDestroy(killPlaybackThread: Boolean) {
        destroy(killPlaybackThread)
    }

    /**
     * The no-argument form also releases the ExoPlayer instance.
     */
    fun onActivityDestroy() {
        onActivityDestroy(true)
    }

    //endregion

    //region Observers

    fun addStateObserver(observer: AVVStateObserver) {
        stateObservable.attachStateObserver(observer)
    }

    fun removeStateObserver(observer: AVVStateObserver) {
        stateObservable.detachStateObserver(observer)
    }

    fun addMediaProgressObserver(observer: AVVMediaProgressObserver) {
        mediaSession.attachMediaProgressObserver(observer)
    }

    fun removeMediaProgressObserver(observer: AVVMediaProgressObserver) {
        mediaSession.detachMediaProgressObserver(observer)
    }

    fun addTrackObserver(observer: AVVTrackObserver) {
        mediaSession.attachTrackObserver(observer)
    }

    fun removeTrackObserver(observer: AVVTrackObserver) {
        mediaSession.detachTrackObserver(observer)
    }

    fun addPlayerControlsObserver(observer: AVVPlayerControlsObserver) {
        playerControlBinding.attachPlayerControlsObserver(observer)
    }

    fun removePlayerControlsObserver(observer: AVVPlayerControlsObserver) {
        playerControlBinding.detachPlayerControlsObserver(observer)
    }

    /**
     * Any orientation other than landscape is treated as portrait. The behaviour delegate runs
     * before the mode manager sees the change.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) orientationBehaviorDelegate.onOrientationLandscape(context, modeManager)
        else orientationBehaviorDelegate.onOrientationPortrait(context, modeManager)
        modeManager.onConfigurationChanged(newConfig)
    }

    //endregion

    //region Common usages

    fun getControlBinding(): AVVPlayerControlBinding = playerControlBinding

    fun controlMedia(): MediaControllable = mediaSession

    fun controlMode(): AVVModeControllable = modeManager

    fun controlLayers(): AVVLayerControllable = playerView

    /**
     * Turns the error into a state change, so every observer, this player included, reacts to it.
     */
    fun failWith(errorState: StateError) = stateObservable.changeState(errorState)

    fun failWith(errorState: AVVError) = failWith(StateError(errorState))

    //endregion

    //region Destroy

    @JvmOverloads
    fun destroy(killPlaybackThread: Boolean = true) {
        // The player and the tracker are detached before PLAYER_DESTROYED is emitted, so only
        // outside observers receive it. After that all remaining observers are removed, with a
        // warning if there were any.
        if (haveToReleaseCurrentMediaSessionFirst()) releaseCurrentMediaSession()
        removeStateObserver(this)
        removeStateObserver(playPositionTracker)
        modeManager.release()
        // With false, the ExoPlayer instance is left unreleased.
        if (killPlaybackThread) {
            playerHolder.simpleExoPlayer.release()
        }
        disposables.clear()
        playerControlBinding.release()
        playerView.destroy()
        // From this state on, `setup` refuses to run.
        stateObservable.changeState(PLAYER_DESTROYED)
        if (stateObservable.removeAllStateObservers()) {
            AVVLog.w(javaClass.simpleName, "There have been StateObservers which haven't been unsubscribed from the AVVPlayer instance. They've been removed.")
        }
    }

    //endregion

    fun currentStates(): CurrentStates = stateObservable

    //region User interaction

    fun onKeyDown(keyCode: Int, event: KeyEvent) {
        // While the preview layer is visible, key events go only to the preview. Otherwise they go
        // to the controls, with a config that is still null before preparation.
        if (playerView.isLayerVisible(PREVIEW)) overlays.preview.onKeyDown(keyCode, event)
        else overlays.controls.onKeyDown(keyCode, event, mediaSession, config)
    }

    //endregion
}
