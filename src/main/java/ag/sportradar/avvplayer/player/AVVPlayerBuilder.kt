package ag.sportradar.avvplayer.player

import ag.sportradar.avvplayer.player.advertisement.ima.AVVIMAOverlay
import ag.sportradar.avvplayer.player.analytics.AVVAnalyticsDelegate
import ag.sportradar.avvplayer.player.analytics.BitmovinAnalyticsDelegate
import ag.sportradar.avvplayer.player.chromecast.AVVConfigToCastMetaDataMappingDelegate
import ag.sportradar.avvplayer.player.chromecast.AVVDefaultConfigToCastMetaDataMappingDelegate
import ag.sportradar.avvplayer.player.chromecast.AVVDefaultRemoteDeviceInfoOverlay
import ag.sportradar.avvplayer.player.chromecast.AVVRemoteDeviceInfoDelegate
import ag.sportradar.avvplayer.player.controls.AVVControlOverlayDelegate
import ag.sportradar.avvplayer.player.controls.AVVDefaultControlOverlay
import ag.sportradar.avvplayer.player.drm.provider.DrmProvider
import ag.sportradar.avvplayer.player.drm.provider.DrmProviderBase
import ag.sportradar.avvplayer.player.drm.provider.DrmProviderBuy
import ag.sportradar.avvplayer.player.drm.provider.DrmProviderFactory
import ag.sportradar.avvplayer.player.drm.provider.DrmProviderVerimatrix
import ag.sportradar.avvplayer.player.endscreen.AVVDefaultEndScreenOverlay
import ag.sportradar.avvplayer.player.endscreen.AVVEndScreenOverlayDelegate
import ag.sportradar.avvplayer.player.error.AVVDefaultErrorOverlay
import ag.sportradar.avvplayer.player.error.AVVErrorOverlayDelegate
import ag.sportradar.avvplayer.player.exoplayer.AVVPlayerSettings
import ag.sportradar.avvplayer.player.feature.AVVDefaultFeatureOverlay
import ag.sportradar.avvplayer.player.feature.AVVFeatureOverlayDelegate
import ag.sportradar.avvplayer.player.loadingindicator.AVVDefaultLoadingIndicatorOverlay
import ag.sportradar.avvplayer.player.loadingindicator.AVVLoadingIndicatorOverlayDelegate
import ag.sportradar.avvplayer.player.modes.AVVDefaultOrientationBehavior
import ag.sportradar.avvplayer.player.modes.AVVOrientationBehaviorDelegate
import ag.sportradar.avvplayer.player.modes.FullscreenLayoutChangesDelegate
import ag.sportradar.avvplayer.player.modes.PlayerMode
import ag.sportradar.avvplayer.player.preview.AVVDefaultPreviewOverlay
import ag.sportradar.avvplayer.player.preview.AVVPreviewOverlayDelegate
import ag.sportradar.avvplayer.player.resume.AVVResumeOverlayDelegate
import ag.sportradar.avvplayer.player.resume.DefaultResumeOverlay
import ag.sportradar.avvplayer.player.tracks.captions.DefaultSubtitleOverlay
import ag.sportradar.avvplayer.streamurlproviding.AVVStreamUrlProvider
import ag.sportradar.avvplayer.streamurlproviding.AVVStreamUrlProviderFactory
import ag.sportradar.avvplayer.streamurlproviding.impl.AVVStreamUrlProviderBase
import ag.sportradar.avvplayer.streamurlproviding.impl.streamaccess.AVVStreamUrlProviderStreamAccess

import android.content.Context
import android.view.ViewGroup

/**
 * The [AVVPlayerBuilder] allows configuring and creating your own [AVVPlayer] object.
 *
 * @param context Android context
 */
class AVVPlayerBuilder(
    private val context: Context
) {
    /**
     * Null selects PRESENTATION mode in build(); any non-null container selects INLINE mode.
     */
    private var playerContainer: ViewGroup? = null

    // Features
    private var previewOverlay: AVVPreviewOverlayDelegate = AVVDefaultPreviewOverlay()
    private var resumeOverlay: AVVResumeOverlayDelegate = DefaultResumeOverlay()
    /**
     * No setter exists for this field, so every player from this builder gets this default IMA
     * overlay.
     */
    private var adOverlayDelegate: AVVIMAOverlay = AVVIMAOverlay()
    private var endScreenOverlay: AVVEndScreenOverlayDelegate = AVVDefaultEndScreenOverlay()
    /**
     * Nullable on purpose: setCustomErrorOverlay accepts null, and that null is passed as is to
     * the player.
     */
    private var errorOverlay: AVVErrorOverlayDelegate? = AVVDefaultErrorOverlay()

    // Overlays
    private var controlOverlay: AVVControlOverlayDelegate = AVVDefaultControlOverlay()
    private var loadingIndicatorOverlay: AVVLoadingIndicatorOverlayDelegate = AVVDefaultLoadingIndicatorOverlay()
    private var remoteDeviceInfoOverlay: AVVRemoteDeviceInfoDelegate = AVVDefaultRemoteDeviceInfoOverlay()
    private var configToCastMetaDataMappingDelegate: AVVConfigToCastMetaDataMappingDelegate = AVVDefaultConfigToCastMetaDataMappingDelegate()
    private var orientationBehavior: AVVOrientationBehaviorDelegate = AVVDefaultOrientationBehavior()
    private var featureOverlay: AVVFeatureOverlayDelegate = AVVDefaultFeatureOverlay()
    /**
     * Stays null unless setFullscreenLayoutChangesDelegate is called. The setter takes a non-null
     * value, so it cannot be cleared again.
     */
    private var fullscreenLayoutChangesDelegate: FullscreenLayoutChangesDelegate? = null
    private var settings = AVVPlayerSettings()
    /**
     * No setter exists, so every player from this builder uses this subtitle overlay.
     */
    private val subtitleOverlayDelegate: DefaultSubtitleOverlay = DefaultSubtitleOverlay()

    /**
     * Starts with the Bitmovin delegate. addAnalyticsHandler appends to this list, and
     * setAnalyticsHandlers replaces the whole list.
     */
    private var analyticsDelegates: MutableList<AVVAnalyticsDelegate> = mutableListOf(
        BitmovinAnalyticsDelegate()
    )

    /**
     * These factories live in the companion object, so they are shared by every builder. A
     * provider added through any builder instance stays registered for all builders and players
     * created later.
     */
    companion object {
        private val streamUrlProviderFactory = AVVStreamUrlProviderFactory().apply {
            // The type keys are registered exactly as written here. A custom provider added under
            // the same key goes to the same shared factory.
            add("StreamAccess", AVVStreamUrlProviderStreamAccess::class.java)
            add("Base", AVVStreamUrlProviderBase::class.java)
        }

        // These DRM keys are lowercase, while the stream URL keys above are capitalised. A type
        // string must match the spelling used at registration.
        private val drmProviderFactory = DrmProviderFactory().apply {
            add("buy", DrmProviderBuy::class.java)
            add("verimatrix", DrmProviderVerimatrix::class.java)
            add("base", DrmProviderBase::class.java)
        }
    }

    /**
     * By providing a [ViewGroup] the player will be displayed inside it. If no [ViewGroup] is provided, the player
     * will be displayed in fullscreen mode instead.
     *
     * @param viewGroup The [ViewGroup] where the be contained in
     * @return This [AVVPlayerBuilder] for chaining method calls
     */
    fun setPlayerContainer(viewGroup: ViewGroup?): AVVPlayerBuilder {
        // Passing null again switches a previously configured builder back to fullscreen
        // PRESENTATION mode.
        playerContainer = viewGroup
        return this
    }

    /**
     * Adds a stream urls provider
     *
     * @param type the type identifier
     * @param provider the provider class
     * @return This [AVVPlayerBuilder] for chaining method calls
     */
    fun addStreamUrlProvider(type: String, provider: Class<out AVVStreamUrlProvider>): AVVPlayerBuilder {
        // Registers on the shared companion factory, not on this builder. Later builds from any
        // builder see the new type.
        streamUrlProviderFactory.add(type, provider)
        return this
    }

    /**
     * Adds a DRM provider
     *
     * @param type the type identifier
     * @param provider the provider class
     * @return This [AVVPlayerBuilder] for chaining method calls
     */
    fun addDrmProvider(type: String, provider: Class<out DrmProvider>): AVVPlayerBuilder {
        // Registers on the shared companion factory, not on this builder. Later builds from any
        // builder see the new type.
        drmProviderFactory.add(type, provider)
        return this
    }

    /**
     * Adds an analytics handler to the player.
     * By default the Bitmovin analytics handler is set.
     *
     * @param analyticsDelegate The analytics handler to add to the player
     * @return This [AVVPlayerBuilder] for chaining method calls
     */
    fun addAnalyticsHandler(analyticsDelegate: AVVAnalyticsDelegate): AVVPlayerBuilder {
        // Appends after the existing delegates, so the default Bitmovin delegate stays active. Use
        // setAnalyticsHandlers to drop it.
        this.analyticsDelegates.add(analyticsDelegate)
        return this
    }

    /**
     * Replaces every delegate with the given list of delegates
     * This makes it possible to override the default registered BitmovinAnalyticsDelegate
     *
     * @param analyticsDelegates The analytics handlers to replace all registered handlers in the player
     * @return This [AVVPlayerBuilder] for chaining method calls
     */
    fun setAnalyticsHandlers(analyticsDelegates: MutableList<AVVAnalyticsDelegate>): AVVPlayerBuilder {
        // The caller's list is stored itself, not a copy. A later addAnalyticsHandler call appends
        // to that same list. An empty list removes every delegate, including Bitmovin.
        this.analyticsDelegates = analyticsDelegates
        return this
    }

    /**
     * Adds an [AVVPreviewOverlayDelegate] to the player
     *
     * @param previewOverlay The [AVVPreviewOverlayDelegate] to add to the player
     * @return This [AVVPlayerBuilder] for chaining method calls
     */
    fun setCustomPreviewOverlay(previewOverlay: AVVPreviewOverlayDelegate): AVVPlayerBuilder {
        this.previewOverlay = previewOverlay
        return this
    }

    /**
     * Adds an [AVVResumeOverlayDelegate] to the player
     *
     * @param resumeOverlay The [AVVResumeOverlayDelegate] to add to the player
     * @return This [AVVPlayerBuilder] for chaining method calls
     */
    fun setCustomResumeOverlay(resumeOverlay: AVVResumeOverlayDelegate): AVVPlayerBuilder {
        this.resumeOverlay = resumeOverlay
        return this
    }

    /**
     * Adds an [AVVEndScreenOverlayDelegate] to the player
     *
     * @param endScreenOverlay The [AVVEndScreenOverlayDelegate] to add to the player
     * @return This [AVVPlayerBuilder] for chaining method calls
     */
    fun setCustomEndScreenOverlay(endScreenOverlay: AVVEndScreenOverlayDelegate): AVVPlayerBuilder {
        this.endScreenOverlay = endScreenOverlay
        return this
    }

    /**
     * Adds an [AVVErrorOverlayDelegate] to the player
     *
     * @param errorOverlay The [AVVErrorOverlayDelegate] to add to the player
     * @return This [AVVPlayerBuilder] for chaining method calls
     */
    fun setCustomErrorOverlay(errorOverlay: AVVErrorOverlayDelegate?): AVVPlayerBuilder {
        // Null is accepted here and reaches the player unchanged.
        this.errorOverlay = errorOverlay
        return this
    }

    /**
     * Sets the [AVVControlOverlayDelegate] for the player
     *
     * @param controlOverlayDelegate The [AVVControlOverlayDelegate] to set
     * @return This [AVVPlayerBuilder] for chaining method calls
     */
    fun setControlOverlay(controlOverlayDelegate: AVVControlOverlayDelegate): AVVPlayerBuilder {
        this.controlOverlay = controlOverlayDelegate
        return this
    }

    /**
     * Sets the [AVVLoadingIndicatorOverlayDelegate] for the player
     *
     * @param loadingIndicatorOverlay The [AVVLoadingIndicatorOverlayDelegate] to set
     * @return This [AVVPlayerBuilder] for chaining method calls
     */
    fun setLoadingIndicatorOverlay(loadingIndicatorOverlay: AVVLoadingIndicatorOverlayDelegate): AVVPlayerBuilder {
        this.loadingIndicatorOverlay = loadingIndicatorOverlay
        return this
    }

    /**
     * Sets the [AVVRemoteDeviceInfoDelegate] for the player
     *
     * @param remoteDeviceInfoOverlay The [AVVRemoteDeviceInfoDelegate] to set
     * @return This [AVVPlayerBuilder] for chaining method calls
     */
    fun setRemoteDeviceInfoOverlay(remoteDeviceInfoOverlay: AVVRemoteDeviceInfoDelegate): AVVPlayerBuilder {
        this.remoteDeviceInfoOverlay = remoteDeviceInfoOverlay
        return this
    }

    /**
     * Sets the [AVVOrientationBehaviorDelegate] for the player
     *
     * @param orientationBehavior The [AVVOrientationBehaviorDelegate] to set
     * @return This [AVVPlayerBuilder] for chaining method calls
     */
    fun setOrientationBehavior(orientationBehavior: AVVOrientationBehaviorDelegate): AVVPlayerBuilder {
        this.orientationBehavior = orientationBehavior
        return this
    }

    /**
     * Sets the [AVVConfigToCastMetaDataMappingDelegate] for the player
     *
     * @param configToCastMetaDataMappingDelegate The [AVVConfigToCastMetaDataMappingDelegate] to set
     * @return This [AVVPlayerBuilder] for chaining method calls
     */
    fun setConfigToCastMetaDataMapping(configToCastMetaDataMappingDelegate: AVVConfigToCastMetaDataMappingDelegate): AVVPlayerBuilder {
        this.configToCastMetaDataMappingDelegate = configToCastMetaDataMappingDelegate
        return this
    }

    /**
     * Sets the [AVVFeatureOverlayDelegate] for the player
     *
     * @param featureOverlay The [AVVFeatureOverlayDelegate] to set
     * @return This [AVVPlayerBuilder] for chaining method calls
     */
    fun setFeatureOverlay(featureOverlay: AVVFeatureOverlayDelegate): AVVPlayerBuilder {
        this.featureOverlay = featureOverlay
        return this
    }

    /**
     * Sets custom player settings
     */
    fun setPlayerSettings(playerSettings: AVVPlayerSettings): AVVPlayerBuilder {
        // Replaces the whole settings object that was created as a default at construction.
        this.settings = playerSettings
        return this
    }

    /**
     * Sets the [FullscreenLayoutChangesDelegate] for the player
     *
     * @param fullscreenLayoutChangesDelegate The [FullscreenLayoutChangesDelegate] to set
     * @return This [AVVPlayerBuilder] for chaining method calls
     */
    fun setFullscreenLayoutChangesDelegate(fullscreenLayoutChangesDelegate: FullscreenLayoutChangesDelegate): AVVPlayerBuilder {
        this.fullscreenLayoutChangesDelegate = fullscreenLayoutChangesDelegate
        return this
    }

    /**
     * Builds the [AVVPlayer] instance which can then be used
     *
     * @return The [AVVPlayer] instance with all the properties set in the [AVVPlayerBuilder]
     */
    fun build(): AVVPlayer {
        // Calling build more than once on one builder gives every player the same overlay
        // instances, the same delegate instances and the same analytics list. The mode is derived
        // from the container at build time.
        return AVVPlayer(
            context,
            if (playerContainer != null) PlayerMode.INLINE else PlayerMode.PRESENTATION,
            playerContainer,
            remoteDeviceInfoOverlay,
            subtitleOverlayDelegate,
            controlOverlay,
            adOverlayDelegate,
            loadingIndicatorOverlay,
            previewOverlay,
            resumeOverlay,
            featureOverlay,
            endScreenOverlay,
            errorOverlay,
            streamUrlProviderFactory,
            drmProviderFactory,
            configToCastMetaDataMappingDelegate,
            orientationBehavior,
            fullscreenLayoutChangesDelegate,
            analyticsDelegates,
            settings = settings
        )
    }
}
