/*
 * Coordinates one media item's playback between a local ExoPlayer controller and a Chromecast
 * controller, and forwards every MediaControllable command to whichever controller in
 * controllerSet is marked active. create() must run first: it builds the shared
 * AVVMediaSessionPlaybackData and prepares the ExoPlayer controller, which is then either
 * activated or passed over in favour of Chromecast. Cast connect and disconnect callbacks swap the
 * active controller mid-playback, and the last progress stored in the playback data is where local
 * playback resumes. Progress and state reports from a controller are acted on only while that
 * controller is active, and release() tears the controllers down.
 */
package ag.sportradar.avvplayer.player.mediasession

import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.player.chromecast.AVVChromecastMediaSessionController
import ag.sportradar.avvplayer.player.chromecast.AVVConfigToCastMetaDataMappingDelegate
import ag.sportradar.avvplayer.player.chromecast.connection.AVVCastConnection
import ag.sportradar.avvplayer.player.chromecast.connection.AVVCastConnectionListener
import ag.sportradar.avvplayer.player.exoplayer.AVVExoPlayerMediaSessionController
import ag.sportradar.avvplayer.player.exoplayer.AVVExoplayerHolder
import ag.sportradar.avvplayer.player.feature.FeatureAccess
import ag.sportradar.avvplayer.player.feature.FeatureOverlayCreator
import ag.sportradar.avvplayer.player.playbackoptions.PlayPosition
import ag.sportradar.avvplayer.player.progress.AVVMediaProgressObservable
import ag.sportradar.avvplayer.player.progress.AVVMediaProgressObserver
import ag.sportradar.avvplayer.player.states.AVVPlayerState
import ag.sportradar.avvplayer.player.states.AVVStateObservable
import ag.sportradar.avvplayer.player.tracks.AVVBitrateTrack
import ag.sportradar.avvplayer.player.tracks.AVVLanguageTrack
import ag.sportradar.avvplayer.player.tracks.AVVTrackObservable
import ag.sportradar.avvplayer.player.tracks.AVVTrackObserver
import ag.sportradar.avvplayer.player.tracks.AVVTracks
import ag.sportradar.avvplayer.player.ui.AVVPlayerView
import ag.sportradar.avvplayer.player.ui.OverlayDelegates
import ag.sportradar.avvplayer.player.ui.OverlayType
import ag.sportradar.avvplayer.util.AVVLog

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.google.android.gms.cast.framework.CastSession

import java.util.HashSet
import java.util.concurrent.TimeUnit

/**
 * Listens to its own controllers, to cast connection changes and to activity lifecycle, and is
 * observable for progress and tracks; all state is plain mutable fields with no synchronisation
 * done here.
 */
internal class AVVMediaSession(
    val context: Context,
    private val playerHolder: AVVExoplayerHolder,
    private val stateObservable: AVVStateObservable,
    private val playerView: AVVPlayerView,
    private val overlays: OverlayDelegates,
    private val configToCastMetaDataMappingDelegate: AVVConfigToCastMetaDataMappingDelegate
) : MediaSessionControllerListener, MediaControllable, AVVCastConnectionListener, AVVMediaProgressObservable,
    AVVTrackObservable, ActivityLifeCycleCallbacks {

    /**
     * Null until create(); passed to each new controller as its playback data and updated by the
     * active controller's progress reports, so it carries the resume point across a switch between
     * local and cast playback.
     */
    private var mediaPlaybackData: AVVMediaSessionPlaybackData? = null
    /**
     * A controller joins this set only after it reports prepared, and create() first removes any
     * earlier ExoPlayer controller, so a repeated create() replaces the local controller.
     */
    override val controllerSet: HashSet<MediaSessionController> = hashSetOf()
    override val mediaProgressObservers: MutableList<AVVMediaProgressObserver> = arrayListOf()
    override val trackObservers: MutableList<AVVTrackObserver> = arrayListOf()
    /**
     * Set by create() and never cleared, not even by release(); read by the cast callbacks and the
     * stream type check.
     */
    private var config: AVVConfig? = null

    /**
     * Copied into the playback data when create() builds it, so changing it afterwards does not
     * affect the current session.
     */
    var initialPlayPosition: PlayPosition = PlayPosition.absolute(0, TimeUnit.MILLISECONDS)

    override fun onMediaSessionControllerProgressChanged(
        fromController: MediaSessionController,
        progressMs: Long,
        bufferProgressMs: Long,
        durationMs: Long,
        unixTimeStampMs: Long,
        isLiveStream: Boolean
    ) {
        // Runs for every controller, active or not, and only logs on mismatch; the stream type the
        // controller reports, not the configured one, decides the restore position below.
        config?.let {
            if (it.streamMetaData.streamType != (if (isLiveStream) AVVStreamType.LIVE else AVVStreamType.VOD)) {
                AVVLog.w(
                    this::class.java.simpleName,
                    "Your config states that this is a ${it.streamMetaData.streamType.name} stream, but the stream says that's a lie."
                )
            }
        }
        // Reports from an inactive controller, such as ExoPlayer while Chromecast is active, are
        // dropped so only one source writes the shared playback data.
        if (fromController.isActive) {
            mediaPlaybackData?.let { data ->
                val streamType = if (isLiveStream) AVVStreamType.LIVE else AVVStreamType.VOD
                // Example: a VOD stream at progressMs 42000 gives an absolute 42000 ms position; a
                // live stream reporting unixTimeStampMs 0 gives an unset position.
                val restorePosition = buildRestorePosition(
                    streamType = streamType,
                    progressMs = progressMs,
                    unixTimeStampMs = unixTimeStampMs
                )
                data.setProgressData(
                    fromController.type,
                    progressMs,
                    bufferProgressMs,
                    durationMs,
                    unixTimeStampMs,
                    restorePosition
                )
                // Observers get the values read back from the playback data after the update, not
                // the raw arguments.
                this.notifyMediaProgressChanged(
                    progressMs = data.progressMs,
                    bufferMs = data.bufferProgressMs,
                    durationMs = data.durationMs,
                    unixTimeStampMs = data.unixTimeStampMs,
                    streamType = streamType,
                    restorePosition = restorePosition
                )
            }
        }
    }

    override fun onControllerStateChange(fromController: MediaSessionController, state: AVVPlayerState) {
        if (fromController.isActive) {
            stateObservable.changeState(state)
        }
    }

    override fun attachMediaProgressObserver(observer: AVVMediaProgressObserver) {
        mediaProgressObservers.add(observer)
    }

    override fun detachMediaProgressObserver(observer: AVVMediaProgressObserver) {
        mediaProgressObservers.remove(observer)
    }

    override fun notifyMediaProgressChanged(
        progressMs: Long,
        bufferMs: Long,
        durationMs: Long,
        unixTimeStampMs: Long,
        streamType: AVVStreamType,
        restorePosition: PlayPosition
    ) {
        // The list is iterated directly, so an observer must not attach or detach itself from
        // inside its callback.
        mediaProgressObservers.forEach {
            it.onMediaProgressChanged(
                progressMs = progressMs,
                bufferProgressMs = bufferMs,
                durationMs = durationMs,
                unixTimeStampMs = unixTimeStampMs,
                streamType = streamType,
                restorePosition = restorePosition
            )
        }
    }

    override fun attachTrackObserver(observer: AVVTrackObserver) {
        trackObservers.add(observer)
    }

    override fun detachTrackObserver(observer: AVVTrackObserver) {
        trackObservers.remove(observer)
    }

    override fun notifyTracksChanged(tracks: AVVTracks) {
        trackObservers.forEach {
            it.onTracksChanged(tracks)
        }
    }


    /**
     * Title, subtitle, image and extras come from the cast metadata mapping delegate; the stream
     * type comes from the config, not from the stream.
     */
    private fun createPlaybackData(
        config: AVVConfig,
        mediaUrl: String,
    ): AVVMediaSessionPlaybackData {
        return AVVMediaSessionPlaybackData(
            mediaId = config.videoId,
            title = configToCastMetaDataMappingDelegate.getTitle(config),
            subTitle = configToCastMetaDataMappingDelegate.getSubTitle(config),
            mediaUrl = mediaUrl,
            streamType = config.streamMetaData.streamType,
            initialPlayPosition = initialPlayPosition,
            image = configToCastMetaDataMappingDelegate.getWebImageUrl(config),
            extras = configToCastMetaDataMappingDelegate.getExtras(config),
        )
    }

    /**
     * State goes CREATING, then INITIALIZED once the ExoPlayer controller is prepared, then
     * PREPARED either directly or after the Chromecast controller is prepared. Config is assigned
     * before registering as a cast listener, so cast callbacks arriving after registration find it
     * set.
     */
    internal fun create(config: AVVConfig, mediaUrl: String) {
        stateObservable.changeState(MediaSessionState.CREATING)
        this.config = config
        AVVCastConnection.getInstance().addCastConnectionListener(this)

        mediaPlaybackData = createPlaybackData(config, mediaUrl)
        mediaPlaybackData?.let {
            createExoPlayerMediaController(
                mediaPlaybackData = it,
                config = config,
                preparedListener = object : MediaSessionControllerPreparedListener {
                    override fun onMediaSessionControllerPrepared(controller: MediaSessionController) {
                        controllerSet.add(controller)
                        stateObservable.changeState(MediaSessionState.INITIALIZED)
                        // With a cast session already open and casting allowed, the ExoPlayer
                        // controller stays in the set but is never activated;
                        // midPlaybackSwitchToCC is false because nothing has played locally yet.
                        if (AVVCastConnection.getInstance().isCastConnected && checkChromecastAccess(config)) {
                            showRemoteDeviceInfoOverlay(AVVCastConnection.getInstance().getCastDeviceName())
                            createAndPrepareChromecastController(
                                config = config,
                                mediaPlaybackData = mediaPlaybackData!!,
                                midPlaybackSwitchToCC = false,
                            )
                        } else {
                            // Local path: ExoPlayer is activated, the state becomes PREPARED and
                            // playback starts right away.
                            setExoplayerActive()
                        }
                    }

                    private fun setExoplayerActive() {
                        setControllerActive(MediaSessionControllerType.EXOPLAYER)
                        stateObservable.changeState(MediaSessionState.PREPARED)
                        play()
                    }
                }
            )
        }
    }

    override fun onCastApplicationConnected(session: CastSession, castDeviceName: String) {
        config?.let { config ->
            if (checkChromecastAccess(config)) {
                // A denied access leaves local playback untouched; checkChromecastAccess may have
                // shown the feature overlay instead.
                showRemoteDeviceInfoOverlay(castDeviceName)
                // Pauses the current controller, which stays active until the Chromecast
                // controller is prepared, so commands in between still reach it.
                pause()
                mediaPlaybackData?.let {
                    stateObservable.changeState(MediaSessionState.SWITCHING_TO_CAST)
                    createAndPrepareChromecastController(
                        config = config,
                        mediaPlaybackData = it,
                        midPlaybackSwitchToCC = true,
                    )
                }
            }
        }
    }

    override fun onCastApplicationDisconnected(castSession: CastSession) {
        // The Chromecast controller is still active here, so the pause below goes to it before it
        // is released.
        stateObservable.changeState(MediaSessionState.SWITCHING_TO_LOCAL)
        playerView.removeLayer(OverlayType.REMOTE_DEVICE_INFO)
        pause()
        removeController(MediaSessionControllerType.CHROMECAST)
        mediaPlaybackData?.let {
            // ExoPlayer is re-activated and seeked to the last stored progressMs; for live streams
            // this is the offset, not the unix restore position.
            setControllerActive(MediaSessionControllerType.EXOPLAYER)
            stateObservable.changeState(MediaSessionState.PREPARED)
            seekTo(it.progressMs)
            // Local playback restarts only while the activity is in the foreground, as tracked by
            // the lifecycle callbacks below.
            if (!isActivityPaused) {
                play()
            }
        }
    }

    /**
     * Matches are collected and removed after the loop, since removing from the HashSet while
     * iterating it would throw ConcurrentModificationException; each match is released first. No
     * match is a no-op.
     */
    private fun removeController(controllerType: MediaSessionControllerType) {
        val controllerList = ArrayList<MediaSessionController>()
        controllerSet.forEach {
            if (it.type == controllerType) {
                it.release()
                controllerList.add(it)
            }
        }
        controllerSet.removeAll(controllerList)
    }

    /**
     * Every controller of the given type becomes active and all others inactive; if none of that
     * type is in the set, nothing is active and every forwarded command is a no-op.
     */
    private fun setControllerActive(type: MediaSessionControllerType) {
        controllerSet.forEach {
            it.isActive = it.type == type
        }
    }

    /**
     * Returns the first active controller in HashSet iteration order, which is unspecified, or
     * null when none is active, such as before the first prepare or after release().
     */
    private fun getActiveController(): MediaSessionController? {
        controllerSet.forEach {
            if (it.isActive) return it
        }
        return null
    }

    private fun createChromecastMediaController(
        mediaPlaybackData: AVVMediaSessionPlaybackData,
        midPlaybackSwitchToCC: Boolean,
        config: AVVConfig,
        preparedListener: MediaSessionControllerPreparedListener
    ) {
        // The controller is not added to controllerSet here; the prepared listener does that, so
        // until then it receives no forwarded commands.
        AVVLog.d(this::class.java.simpleName, "chromecast mediasession created")
        val controller = AVVChromecastMediaSessionController(
            playbackData = mediaPlaybackData,
            midPlaybackSwitchToCC = midPlaybackSwitchToCC,
            mediaSessionControllerListener = this,
            config = config,
        )
        controller.prepare(preparedListener)
    }

    private fun createExoPlayerMediaController(
        mediaPlaybackData: AVVMediaSessionPlaybackData,
        config: AVVConfig,
        preparedListener: MediaSessionControllerPreparedListener
    ) {
        val controller = AVVExoPlayerMediaSessionController(
            context = context,
            playerHolder = playerHolder,
            playbackData = mediaPlaybackData,
            mediaSessionControllerListener = this,
            playerView = playerView,
            overlays = overlays,
            config = config,
        )
        // Releases any earlier ExoPlayer controller before preparing this one, so only the new
        // controller can end up in the set.
        removeController(MediaSessionControllerType.EXOPLAYER)
        controller.prepare(preparedListener)
    }

    private fun showRemoteDeviceInfoOverlay(castDeviceName: String) {
        // The REMOTE_DEVICE_INFO layer added here is removed on cast disconnect and on release().
        playerView.addLayer(
            layerType = OverlayType.REMOTE_DEVICE_INFO,
            view = overlays.remoteDeviceInfo.onCreateRemoteDeviceInfoView(
                parent = playerView,
                remoteDeviceName = castDeviceName,
            )
        )
    }

    private fun showFeatureOverlay(config: AVVConfig) {
        // The adapter lets FeatureOverlayCreator add and remove the FEATURE layer on the player
        // view; the requested feature is the casting feature type from the config.
        val featureOverlayCreator = FeatureOverlayCreator(config, overlays.features, object :
            FeatureOverlayCreator.Adapter {
            override fun getParentView(): ViewGroup {
                return playerView
            }

            override fun onFeatureOverlayViewCreated(view: View) {
                playerView.addLayer(OverlayType.FEATURE, view)
            }

            override fun onRemoveFeatureView() {
                playerView.removeLayer(OverlayType.FEATURE)
            }
        })
        featureOverlayCreator.create(
            requestedFeature = config.casting.featureType
        )
    }

    private fun createAndPrepareChromecastController(
        config: AVVConfig,
        mediaPlaybackData: AVVMediaSessionPlaybackData,
        midPlaybackSwitchToCC: Boolean,
    ) {
        createChromecastMediaController(
            mediaPlaybackData = mediaPlaybackData,
            midPlaybackSwitchToCC = midPlaybackSwitchToCC,
            config = config,
            object : MediaSessionControllerPreparedListener {
                override fun onMediaSessionControllerPrepared(controller: MediaSessionController) {
                    // Activating CHROMECAST deactivates ExoPlayer in the same pass, so from here
                    // every command goes to the cast device.
                    controllerSet.add(controller)
                    setControllerActive(MediaSessionControllerType.CHROMECAST)
                    stateObservable.changeState(MediaSessionState.PREPARED)
                }
            })
    }

    private fun checkChromecastAccess(config: AVVConfig): Boolean {
        val featureAccess = FeatureAccess(config.featureConfig)
        // Feature access is checked first and a failure shows the feature overlay; a disabled
        // Chromecast config returns false without any overlay.
        if (!featureAccess.checkFeatureAccess(config.casting.featureType)) {
            showFeatureOverlay(config)
            return false
        }
        if (!config.casting.chromecast.enabled) {
            return false
        }
        return true
    }

    // region Lifecycle Handling
    private var isActivityPaused = false

    override fun onActivityResumed() {
        // Only the active controller hears lifecycle events; the flag is what
        // onCastApplicationDisconnected reads.
        isActivityPaused = false
        getActiveController()?.onActivityResumed()
    }

    override fun onActivityPaused() {
        isActivityPaused = true
        getActiveController()?.onActivityPaused()
    }

    override fun onActivityDestroyed() {
        getActiveController()?.onActivityDestroyed()
    }

    // endregion

    // region Playback Controlling
    override val isPlaying: Boolean get() {
        // False when no controller is active.
        return getActiveController()?.isPlaying ?: false
    }

    override fun pause() {
        getActiveController()?.pause()
    }

    override fun play() {
        getActiveController()?.play()
    }

    override fun replay() {
        getActiveController()?.replay()
    }

    override fun onTracksChanged(availableTracks: AVVTracks) {
        // Track changes are forwarded from any controller, active or not, unlike progress and
        // state reports.
        notifyTracksChanged(availableTracks)
    }

    override fun switchAudio(languageTrack: AVVLanguageTrack) {
        getActiveController()?.switchAudio(languageTrack)
    }

    override fun switchSubtitle(languageTrack: AVVLanguageTrack) {
        getActiveController()?.switchSubtitle(languageTrack)
    }

    override fun switchVideoQuality(bitrateTrack: AVVBitrateTrack) {
        getActiveController()?.switchVideoQuality(bitrateTrack)
    }

    override fun rewind(rewindMs: Long) {
        getActiveController()?.rewind(rewindMs)
    }

    override fun fastForward(fastForwardMs: Long) {
        getActiveController()?.fastForward(fastForwardMs)
    }

    override fun seekTo(positionMs: Long) {
        getActiveController()?.seekTo(positionMs)
    }

    override fun seekToPercentage(percentage: Double) {
        getActiveController()?.seekToPercentage(percentage)
    }

    override fun seekToUnixTimeStamp(unixTimeStampMs: Long) {
        getActiveController()?.seekToUnixTimeStamp(unixTimeStampMs)
    }

    override fun seekToLive() {
        getActiveController()?.seekToLive()
    }

    override fun seekToPlayPosition(playPosition: PlayPosition) {
        getActiveController()?.seekToPlayPosition(playPosition)
    }

    // endregion

    override fun release() {
        // config and mediaPlaybackData are kept, so getRestorePosition still returns the last
        // stored position after release.
        controllerSet.forEach {
            it.release()
        }
        controllerSet.clear()
        AVVCastConnection.getInstance().removeCastConnectionListener(this)
        playerView.removeLayer(OverlayType.REMOTE_DEVICE_INFO)
        stateObservable.changeState(MediaSessionState.RELEASED)
    }

    private fun buildRestorePosition(
        streamType: AVVStreamType,
        progressMs: Long,
        unixTimeStampMs: Long
    ): PlayPosition {
        // Live streams restore by wall-clock timestamp and a timestamp of 0 or below yields unset;
        // VOD uses the plain progress offset.
        return if (streamType == AVVStreamType.LIVE) {
            if (unixTimeStampMs > 0) {
                PlayPosition.unix(unixTimeStampMs)
            } else {
                PlayPosition.unset()
            }
        } else {
            PlayPosition.absolute(progressMs, TimeUnit.MILLISECONDS)
        }
    }

    fun getRestorePosition(): PlayPosition {
        // Unset before create() and until the active controller's first progress report has been
        // stored.
        return mediaPlaybackData?.restorePosition ?: PlayPosition.unset()
    }
}
