/*
 * Drives playback on a cast receiver through the RemoteMediaClient of the cast session that is
 * current when the controller is built, and reports state and progress to
 * mediaSessionControllerListener. prepare must run first: it registers the status callback, the
 * cast error listener and the message channels. It then either joins a receiver already playing
 * the same media id, or fetches credentials on an IO thread and loads the media with options
 * derived from the play position and config. The status callback maps receiver states to playback
 * states and adds or removes this object as progress listener on the AVVCastConnection singleton,
 * which also performs all seeks. release undoes the registrations and cancels a pending credential
 * fetch.
 */
package ag.sportradar.avvplayer.player.chromecast

import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.player.chromecast.connection.AVVCastConnection
import ag.sportradar.avvplayer.player.chromecast.connection.AVVCastErrorListener
import ag.sportradar.avvplayer.player.chromecast.connection.AVVCastMediaProgress
import ag.sportradar.avvplayer.player.chromecast.connection.AVVCastMediaProgressListener
import ag.sportradar.avvplayer.player.chromecast.credentials.CastCredentialsManager
import ag.sportradar.avvplayer.player.error.AVVError
import ag.sportradar.avvplayer.player.mediasession.AVVMediaSessionPlaybackData
import ag.sportradar.avvplayer.player.mediasession.AVVStreamType
import ag.sportradar.avvplayer.player.mediasession.MediaPlaybackState
import ag.sportradar.avvplayer.player.mediasession.MediaSessionController
import ag.sportradar.avvplayer.player.mediasession.MediaSessionControllerListener
import ag.sportradar.avvplayer.player.mediasession.MediaSessionControllerPreparedListener
import ag.sportradar.avvplayer.player.mediasession.MediaSessionControllerType
import ag.sportradar.avvplayer.player.playbackoptions.PlayPosition
import ag.sportradar.avvplayer.player.playbackoptions.PlayPositionType
import ag.sportradar.avvplayer.player.states.AVVPlayerState
import ag.sportradar.avvplayer.player.states.StateError
import ag.sportradar.avvplayer.player.tracks.AVVBitrateTrack
import ag.sportradar.avvplayer.player.tracks.AVVLanguageTrack
import ag.sportradar.avvplayer.util.AVVDateUtil
import ag.sportradar.avvplayer.util.AVVLog
import android.net.Uri
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class AVVChromecastMediaSessionController(
    private val playbackData: AVVMediaSessionPlaybackData,
    private val midPlaybackSwitchToCC: Boolean,
    override val mediaSessionControllerListener: MediaSessionControllerListener,
    val config: AVVConfig
) : MediaSessionController, AVVCastMediaProgressListener, AVVCastErrorListener {

    override val type = MediaSessionControllerType.CHROMECAST

    private val chromecastConfig = config.casting.chromecast
    private val heartbeatConfig = config.heartbeat
    /**
     * The media id is written under this key in buildMediaInfo and read back under it in
     * isVideoPlayingOnCastAlready, so both sides must use the same key.
     */
    private val videoIdKey = "id"

    private var isControllerActive = false
    override var isPrepared = false
        private set

    private val compositeDisposable = CompositeDisposable()

    /**
     * Context, session and client are captured once at construction; if no session was current
     * then, every remote-client call in this instance does nothing.
     */
    private val castContext = CastContext.getSharedInstance()
    private val castSession = castContext?.sessionManager?.currentCastSession
    private val remoteMediaClient = castSession?.remoteMediaClient

    private val remoteMediaClientListener = object : RemoteMediaClient.Callback() {
        // Starts at -1, so the first real state is always handled; a missing media status also
        // maps to -1 and is then ignored as no change.
        var lastPlayerState: Int = -1
        override fun onStatusUpdated() {
            val playerState = remoteMediaClient?.mediaStatus?.playerState ?: -1
            val idleReason = remoteMediaClient?.mediaStatus?.idleReason ?: MediaStatus.IDLE_REASON_NONE

            /* Called when the media status changes. */
            if (lastPlayerState == playerState) {
                return  // No change
            }

            lastPlayerState = playerState

            // Any other state value is still stored in lastPlayerState but causes no state change.
            when (playerState) {
                MediaStatus.PLAYER_STATE_PLAYING -> {
                    stateChange(MediaPlaybackState.PLAYING)
                    startSendingProgressUpdates()
                }
                MediaStatus.PLAYER_STATE_BUFFERING -> {
                    stateChange(MediaPlaybackState.BUFFERING)
                    stopSendingProgressUpdates()
                }
                MediaStatus.PLAYER_STATE_PAUSED -> {
                    stateChange(MediaPlaybackState.PAUSED)
                    stopSendingProgressUpdates()
                }
                MediaStatus.PLAYER_STATE_IDLE -> {
                    // Only an idle state whose reason is FINISHED counts as ENDED; every other
                    // idle reason is reported as IDLE.
                    if (idleReason == MediaStatus.IDLE_REASON_FINISHED) {
                        stateChange(MediaPlaybackState.ENDED)
                    } else {
                        stateChange(MediaPlaybackState.IDLE)
                    }

                    stopSendingProgressUpdates()
                }
            }
            super.onStatusUpdated()
        }
    }

    /**
     * Traced by position type: UNIX_TIMESTAMP_MS 1700000000000 sends it as an ISO startDate in
     * custom data with no play position; ABSOLUTE_POSITION_MS 30000 sets play position 30000 with
     * no startDate; LIVE or UNSET sets play position -1. A negative timestamp sends neither.
     */
    private fun buildMediaOptions(credentials: String?): MediaLoadOptions {
        val playPosition = determinePlayPosition()

        // Long.MIN_VALUE marks that no absolute position is requested
        var absolutePositionMs = Long.MIN_VALUE

        val startTimeUnixMs = when (playPosition.type) {
            PlayPositionType.UNIX_TIMESTAMP_MS -> playPosition.value
            PlayPositionType.ABSOLUTE_POSITION_MS -> {
                absolutePositionMs = playPosition.value
                -1L
            }
            PlayPositionType.LIVE, PlayPositionType.UNSET -> {
                absolutePositionMs = -1L
                -1L
            }
            else -> -1L
        }

        val customData = buildCustomData(chromecastConfig)
        // The startDate is added only when a timestamp was chosen and no absolute position was
        // set.
        if (startTimeUnixMs >= 0 && absolutePositionMs == Long.MIN_VALUE) {
            customData.put("startDate", AVVDateUtil.createISODateFromUnixTimestamp(startTimeUnixMs))
        }
        customData.put("analyticsEnabled", config.analytics.enabled)

        val options =
            MediaLoadOptions.Builder().setAutoplay(true).setCredentials(credentials)
                .setCustomData(customData)

        // An absolute position, or -1 for live and unset, is applied only when no timestamp start
        // is in use.
        if (startTimeUnixMs < 0 && absolutePositionMs != Long.MIN_VALUE) {
            options.setPlayPosition(absolutePositionMs)
        }

        return options.build()
    }

    /**
     * After a mid-playback switch to casting the saved restore position is used, otherwise the
     * initial position.
     */
    private fun determinePlayPosition(): PlayPosition {
        return if (midPlaybackSwitchToCC) {
            playbackData.restorePosition
        } else {
            playbackData.initialPlayPosition
        }
    }

    /**
     * The config URL is sent only when forceMediaUrl is false and configUrl is not null.
     */
    private fun buildCustomData(castConfig: Chromecast): JSONObject =
        JSONObject().apply {
            put("forceMediaUrl", castConfig.forceMediaUrl)
            if (castConfig.forceMediaUrl.not()) {
                castConfig.configUrl?.let { put("videoConfigUrl", it) }
            }
        }

    /**
     * Builds the metadata the receiver shows; extras are written last, so an extra with the same
     * key overwrites an earlier value.
     */
    private fun buildMediaInfo(): MediaInfo {
        val movieMetadata = MediaMetadata()
        movieMetadata.putInt(videoIdKey, playbackData.mediaId)
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, playbackData.subTitle.orEmpty())
        movieMetadata.putString(MediaMetadata.KEY_TITLE, playbackData.title.orEmpty())

        playbackData.image?.let {
            movieMetadata.addImage(WebImage(Uri.parse(it)))
        }

        playbackData.extras.forEach {
            movieMetadata.putString(it.key, it.value)
        }

        // The content type is always HLS; live streams are marked LIVE and everything else
        // BUFFERED.
        return MediaInfo.Builder(playbackData.mediaUrl).setStreamType(
            if (isLiveStream()) {
                MediaInfo.STREAM_TYPE_LIVE
            } else {
                MediaInfo.STREAM_TYPE_BUFFERED
            }
        )
            .setContentType("application/x-mpegURL")
            .setMetadata(movieMetadata).build()
    }

    private fun isLiveStream() = playbackData.streamType == AVVStreamType.LIVE

    override val isPlaying: Boolean get() {
        remoteMediaClient?.let {
            return it.isPlaying
        }

        return false
    }

    /**
     * Callbacks are registered before any load so the first status updates from the receiver are
     * seen.
     */
    override fun prepare(listener: MediaSessionControllerPreparedListener) {
        remoteMediaClient?.registerCallback(remoteMediaClientListener)
        AVVCastConnection.getInstance().addCastErrorListener(this)
        castSession?.let { AVVCastConnection.getInstance().subscribeMessageChannels(it) }

        // Media already active on the receiver with the same id is joined rather than reloaded,
        // which keeps its position.
        if (isVideoPlayingOnCastAlready(remoteMediaClient)) {
            joinMediaSessionOnRemoteMediaClient(listener)
        } else {
            val disposable =
                CastCredentialsManager(heartbeatConfig, chromecastConfig).start().subscribeOn(
                    Schedulers.io()
                ).observeOn(AndroidSchedulers.mainThread()).subscribe { credentials, e ->
                    if (e != null) {
                        // On failure only an error state is reported; credentials is then null, so
                        // no load happens and the prepared listener is not called.
                        stateChange(StateError(e as? AVVError ?: AVVError.create(e)))
                    }

                    credentials?.let {
                        // Empty credentials are passed to the load as null.
                        if (credentials.isNotEmpty()) {
                            loadMediaSessionOnRemoteMediaClient(
                                credentials,
                                listener
                            )
                        } else {
                            loadMediaSessionOnRemoteMediaClient(
                                null,
                                listener
                            )
                        }
                    }
                }
            // Kept so release can cancel a credential fetch that has not finished.
            compositeDisposable.add(disposable)
        }
    }

    private fun stateChange(state: AVVPlayerState) {
        mediaSessionControllerListener.onControllerStateChange(this, state)
    }

    override fun onActivityPaused() {
        AVVLog.d(javaClass.simpleName, "chromecast mediasessions actvitiy paused")
    }

    override fun onActivityResumed() {
        AVVLog.d(javaClass.simpleName, "chromecast mediasessions actvitiy resumed")
    }

    override fun onActivityDestroyed() {
        release()
    }

    private fun loadMediaSessionOnRemoteMediaClient(
        credentials: String?,
        mediaSessionControllerPreparedListener: MediaSessionControllerPreparedListener
    ) {
        // Without a session nothing is loaded and the prepared listener is never called.
        if (castSession == null) return

        remoteMediaClient?.load(buildMediaInfo(), buildMediaOptions(credentials))
        // The controller counts as prepared once the load is issued, without waiting for its
        // result.
        isPrepared = true
        mediaSessionControllerPreparedListener.onMediaSessionControllerPrepared(this)
    }

    private fun joinMediaSessionOnRemoteMediaClient(mediaSessionControllerPreparedListener: MediaSessionControllerPreparedListener) {
        if (castSession == null) {
            return
        }

        // The current receiver state is reported at once on join; with a null client no state is
        // sent but the controller still counts as prepared.
        if (remoteMediaClient?.isPlaying == true) {
            stateChange(MediaPlaybackState.PLAYING)
            startSendingProgressUpdates()
        } else if (remoteMediaClient != null) {
            stateChange(MediaPlaybackState.PAUSED)
            stopSendingProgressUpdates()
        }

        isPrepared = true
        mediaSessionControllerPreparedListener.onMediaSessionControllerPrepared(this)
    }

    private fun startSendingProgressUpdates() {
        AVVCastConnection.getInstance().addMediaProgressListener(this)
    }

    private fun stopSendingProgressUpdates() {
        AVVCastConnection.getInstance().removeMediaProgressListener(this)
    }

    /**
     * True only when the client exists, is not idle and carries the same media id; a null client
     * or media info yields a null id that never matches.
     */
    private fun isVideoPlayingOnCastAlready(remoteMediaClient: RemoteMediaClient?): Boolean {
        val playerState = remoteMediaClient?.playerState
        val mediaId = remoteMediaClient?.mediaInfo?.metadata?.getInt(videoIdKey)
        val currentMediaId = playbackData.mediaId

        return playerState != MediaStatus.PLAYER_STATE_IDLE && mediaId == currentMediaId
    }

    override fun play() {
        remoteMediaClient?.play()
    }

    override fun pause() {
        remoteMediaClient?.pause()
    }

    /**
     * Seeks to zero through the cast connection, then issues play only when the client reports no
     * media session.
     */
    override fun replay() {
        seekTo(0)
        remoteMediaClient?.let {
            if (!it.hasMediaSession()) {
                it.play()
            }
        }
    }

    /**
     * Unregisters the status callback and error listener, stops progress updates and disposes
     * pending credential work; isPrepared becomes false so prepare can run again.
     */
    override fun release() {
        remoteMediaClient?.unregisterCallback(remoteMediaClientListener)
        AVVCastConnection.getInstance().removeCastErrorListener(this)
        isPrepared = false
        stopSendingProgressUpdates()
        compositeDisposable.clear()
    }

    override fun rewind(rewindMs: Long) {
        // Zero or negative amounts are ignored.
        if (rewindMs <= 0) return
        AVVCastConnection.getInstance().seekBackward(rewindMs)
    }

    override fun fastForward(fastForwardMs: Long) {
        if (fastForwardMs <= 0) return
        AVVCastConnection.getInstance().seekForward(fastForwardMs)
    }

    override fun seekTo(positionMs: Long) {
        AVVCastConnection.getInstance().seekTo(positionMs)
    }

    /**
     * The percentage is on a 0 to 100 scale: a duration of 600000 ms and 25.0 give 600000 / 100 *
     * 25.0 = 150000 ms.
     */
    override fun seekToPercentage(percentage: Double) {
        val seekToMs =
            AVVCastConnection.getInstance().currentCastProgress.duration / 100 * percentage
        AVVCastConnection.getInstance().seekTo(seekToMs.toLong())
    }

    override fun seekToUnixTimeStamp(unixTimeStampMs: Long) {
        AVVCastConnection.getInstance().seekToUnixTimestamp(unixTimeStampMs)
    }

    /**
     * Seeks to Long.MAX_VALUE for live streams; for other streams it does nothing.
     */
    override fun seekToLive() = if (isLiveStream()) seekTo(Long.MAX_VALUE) else Unit

    /**
     * UNSET and any other type are ignored.
     */
    override fun seekToPlayPosition(playPosition: PlayPosition) {
        when (playPosition.type) {
            PlayPositionType.UNIX_TIMESTAMP_MS -> seekToUnixTimeStamp(playPosition.value)
            PlayPositionType.ABSOLUTE_POSITION_MS -> seekTo(playPosition.value)
            PlayPositionType.LIVE -> seekToLive()
        }
    }

    /**
     * Only stores the flag; nothing else in this class reads it.
     */
    override var isActive: Boolean
        get() = isControllerActive
        set(isActive) {
            isControllerActive = isActive
        }

    override fun switchAudio(languageTrack: AVVLanguageTrack) {
        //No-op for Chromecast
    }

    override fun switchSubtitle(languageTrack: AVVLanguageTrack) {
        //No-op for Chromecast
    }

    override fun switchVideoQuality(bitrateTrack: AVVBitrateTrack) {
        //No-op for Chromecast
    }

    /**
     * Forwards the receiver position, duration and live flag, with constant 0 and -1L in the
     * second and fourth value slots.
     */
    override fun onCastMediaProgressUpdate(progress: AVVCastMediaProgress) {
        mediaSessionControllerListener.onMediaSessionControllerProgressChanged(
            this,
            progress.currentPosition,
            0,
            progress.duration,
            -1L,
            progress.streamType == AVVStreamType.LIVE
        )
    }

    /**
     * Code 1 is reported as a heartbeat validation error; every other code is passed on as a
     * Chromecast error carrying that code.
     */
    override fun onCastError(code: Int) {
        if (code == 1) {
            stateChange(StateError(AVVError.create(AVVError.Type.HeartbeatValidationError)))
        } else {
            stateChange(StateError(AVVError.create(AVVError.Type.ChromecastError, code)))
        }
    }
}
