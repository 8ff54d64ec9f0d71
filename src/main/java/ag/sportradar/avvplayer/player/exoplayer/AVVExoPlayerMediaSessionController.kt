/*
 * Drives one ExoPlayer instance for a single media item and reports its state, progress and tracks
 * to a MediaSessionControllerListener. prepare builds the media item and starts pre-rolls.
 * ExoPlayer callbacks then reach onPlayerStateChanged, which maps playback states, starts or stops
 * a 500 ms progress ticker and the mid-roll timer, and on READY runs finalizePreparation to apply
 * the initial play position and notify the prepared listener once. Ad callbacks pause or resume
 * content through play and pause, which also start and stop the optional heartbeat. isLiveStream
 * reads the Timeline.Window that getPositionBufferAndDuration fills, so live checks reflect the
 * last progress computation.
 */
package ag.sportradar.avvplayer.player.exoplayer

import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.player.advertisement.AVVAdManager
import ag.sportradar.avvplayer.player.advertisement.AVVAdvertisementListener
import ag.sportradar.avvplayer.player.advertisement.AdGroup
import ag.sportradar.avvplayer.player.advertisement.AdState
import ag.sportradar.avvplayer.player.error.AVVError
import ag.sportradar.avvplayer.player.mediasession.AVVMediaSessionPlaybackData
import ag.sportradar.avvplayer.player.mediasession.MediaPlaybackState
import ag.sportradar.avvplayer.player.mediasession.MediaSessionController
import ag.sportradar.avvplayer.player.mediasession.MediaSessionControllerListener
import ag.sportradar.avvplayer.player.mediasession.MediaSessionControllerPreparedListener
import ag.sportradar.avvplayer.player.mediasession.MediaSessionControllerType
import ag.sportradar.avvplayer.player.mediasession.heartbeat.AVVHeartbeatManager
import ag.sportradar.avvplayer.player.mediasession.heartbeat.AVVHeartbeatState
import ag.sportradar.avvplayer.player.playbackoptions.PlayPosition
import ag.sportradar.avvplayer.player.playbackoptions.PlayPositionType
import ag.sportradar.avvplayer.player.states.AVVPlayerState
import ag.sportradar.avvplayer.player.states.StateError
import ag.sportradar.avvplayer.player.tracks.AVVBitrateTrack
import ag.sportradar.avvplayer.player.tracks.AVVLanguageTrack
import ag.sportradar.avvplayer.player.tracks.AVVTrackFilter
import ag.sportradar.avvplayer.player.tracks.AVVTracks
import ag.sportradar.avvplayer.player.tracks.ExoTrack
import ag.sportradar.avvplayer.player.tracks.ExoTrackFilter
import ag.sportradar.avvplayer.player.ui.AVVPlayerView
import ag.sportradar.avvplayer.player.ui.OverlayDelegates
import ag.sportradar.avvplayer.util.AVVLog

import android.content.Context
import android.net.Uri

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.math.max
import kotlin.math.min

/**
 * [AVVExoPlayerMediaSessionController] is responisble for the state management of the ExoPlayer.
 */
internal class AVVExoPlayerMediaSessionController(
    val context: Context,
    playerHolder: AVVExoplayerHolder,
    private val playbackData: AVVMediaSessionPlaybackData,
    override val mediaSessionControllerListener: MediaSessionControllerListener,
    playerView: AVVPlayerView,
    private val overlays: OverlayDelegates,
    val config: AVVConfig
) : MediaSessionController, Player.EventListener {

    private val player = playerHolder.simpleExoPlayer
    private val trackSelector = playerHolder.trackSelector
    /**
     * Set in prepare and cleared in release; finalizePreparation notifies it at most once, because
     * isPrepared guards the call.
     */
    private var preparedListener: MediaSessionControllerPreparedListener? = null

    override val type: MediaSessionControllerType = MediaSessionControllerType.EXOPLAYER

    /**
     * Scratch objects reused by getPositionBufferAndDuration to avoid allocating on every 500 ms
     * tick. window also keeps the last current window, which isLiveStream reads.
     */
    private val period = Timeline.Period()
    private val window = Timeline.Window()

    /**
     * play() does nothing while this is false, so an inactive controller cannot start content even
     * when an ad finishes.
     */
    private var isControllerActive = false // Containing View is in foreground or background
    override var isPrepared = false
        private set(value) {
            field = value
        }
    /**
     * Only set to true, in release when preparation had not finished. After that,
     * finalizePreparation stops the player instead of completing preparation.
     */
    private var isStoppedBeforePrepared = false
        private set(value) {
            field = value
        }
    /**
     * Holds the previous ExoPlayer playback state, starting at -1 so the first callback never
     * matches. It lets STATE_ENDED start post-rolls only on entry, not on repeated ENDED
     * callbacks.
     */
    private var lastPlayerState = -1
    private var mediaProgressDisposables: CompositeDisposable = CompositeDisposable()
    private var heartbeatStartDisposable: Disposable? = null
    private var heartbeatCancelDisposable: Disposable? = null

    /**
     * Null when heartbeat is disabled in config, which turns startHeartbeat and stopHeartbeat into
     * no-ops apart from disposing.
     */
    private var heartbeatManager: AVVHeartbeatManager? =
        if (config.heartbeat.enabled) AVVHeartbeatManager(config.heartbeat) else null

    private val analyticsListener = AVVExoAnalyticsListener()

    /**
     * The mid-roll listener forwards each ad state and pauses content when an ad starts. Any other
     * state calls play, which still only resumes when no ad overlay is playing and the controller
     * is active.
     */
    private var adManager = AVVAdManager(config.advertisement, playerView, overlays.ads).also {
        it.midRollListener = object : AVVAdvertisementListener {
            override fun onAdStateChanged(adState: AdState) {
                stateChange(adState)
                when (adState.state) {
                    AdState.State.STARTED -> pause()
                    else -> play()
                }
            }

            override fun onNoAdsForGroup(group: AdGroup) {
                /**
                 * TODO: handle onNoAdsForGroup() reported by mid rolls
                 */
            }
        }
    }


    /**
     * configure the player, this is only required once
     */
    init {
        // adManager receives stream metadata, and the subtitle overlay receives text cues. release
        // removes only the event and analytics listeners.
        player.addMetadataOutput(adManager)
        player.addListener(this)
        player.addAnalyticsListener(analyticsListener)
        player.addTextOutput(overlays.subtitles)
    }

    override fun prepare(listener: MediaSessionControllerPreparedListener) {
        preparedListener = listener
        // The media id is turned into a string through a template. Captions and DRM licence
        // settings come from config, through the builder extensions.
        val mediaItem: MediaItem = MediaItem.Builder()
            .setMediaId("${playbackData.mediaId}")
            .setUri(Uri.parse(playbackData.mediaUrl))
            .setAVVSubtitles(config.captions)
            .setAVVDrmLicence(config.drmData.getDrmLicence())
            .build()

        AVVLog.d(javaClass.simpleName, "mediaUri: ${mediaItem.playbackProperties?.uri}")
        AVVLog.d(javaClass.simpleName, "licenceUri: ${mediaItem.playbackProperties?.drmConfiguration?.licenseUri}")
        // only the header names are logged, the values may carry credentials
        AVVLog.d(
            javaClass.simpleName,
            "licenceHeaders: ${mediaItem.playbackProperties?.drmConfiguration?.requestHeaders?.keys}"
        )

        // playWhenReady is forced false after prepare, so content stays paused until pre-rolls
        // report a non-STARTED state or play() is called.
        player.setMediaItem(mediaItem)
        player.prepare()
        player.playWhenReady = false
        // Same ad-to-content mapping as the mid-roll listener: STARTED pauses, every other state
        // tries to resume.
        adManager.startPreRolls(object : AVVAdvertisementListener {
            override fun onAdStateChanged(adState: AdState) {
                stateChange(adState)
                when (adState.state) {
                    AdState.State.STARTED -> pause()
                    else -> play()
                }
            }

            override fun onNoAdsForGroup(group: AdGroup) {
                /**
                 * TODO: handle onNoAdsForGroup() reported by pre rolls
                 */
            }
        })
    }

    /**
     * We remove the listener, progress sender and player.
     */
    override fun release() {
        // Progress ticker and heartbeat are stopped before the player, so no further ticks or
        // heartbeat states are reported after the final IDLE state.
        stopSendingProgressUpdated()
        stopHeartbeat()
        adManager.destroy()
        preparedListener = null
        // Remembers a release that happened during preparation, so a later READY cannot complete
        // it.
        if (!isPrepared) {
            isStoppedBeforePrepared = true
        }
        isPrepared = false
        player.removeListener(this)
        player.removeAnalyticsListener(analyticsListener)
        player.stop()
        stateChange(MediaPlaybackState.IDLE)
    }

    override fun onActivityPaused() {
        // While an ad overlay is playing, only the ad is paused; content is already paused by the
        // ad listener.
        if (overlays.ads.adIsPlaying()) {
            overlays.ads.pauseAd()
        } else {
            pause()
        }
    }

    override fun onActivityResumed() {
        if (overlays.ads.adIsPlaying()) {
            overlays.ads.resumeAd()
        } else {
            play()
        }
    }

    override fun onActivityDestroyed() {
        release()
    }

    /**
     * Leaving the foreground interrupts ads and entering it resumes them. The flag is written
     * after the ad call, so any play() that the ad manager triggers synchronously still sees the
     * old value.
     */
    override var isActive: Boolean
        get() = isControllerActive
        set(isActive) {
            if (!isActive) {
                adManager.interrupt()
            } else {
                adManager.resume()
            }
            isControllerActive = isActive
        }

    /**
     * Reflects playWhenReady, so it is true even while buffering or before the player is ready.
     */
    override val isPlaying get() = player.playWhenReady

    override fun play() {
        if (!overlays.ads.adIsPlaying() && isControllerActive) {
            player.playWhenReady = true
            startHeartbeat()
        }
    }

    override fun pause() {
        player.playWhenReady = false
        stopHeartbeat()
    }

    /**
     * Live streams jump to the live edge. Other streams use the configured playbackOptions
     * position, not the initial position from playbackData. Playback resumes in both cases.
     */
    override fun replay() {
        if (isLiveStream()) {
            seekToLive()
        } else {
            seekToPlayPosition(config.playbackOptions.playPosition)
        }
        play()
    }

    override fun seekTo(positionMs: Long) {
        seekTo(player.currentWindowIndex, positionMs)
    }

    override fun seekToPercentage(percentage: Double) {
        // Index 2 is the duration in ms. Example: a duration of 600,000 ms at 25.0 percent seeks
        // to 150,000 ms.
        val duration = getPositionBufferAndDuration()[2]
        seekTo(((duration.toDouble() / 100) * percentage).toLong())
    }

    override fun seekToUnixTimeStamp(unixTimeStampMs: Long) {
        val timeline = player.currentTimeline
        // An empty timeline means nothing is loaded yet, so the call is ignored.
        if (!timeline.isEmpty) {
            val firstWindow = timeline.getWindow(0, Timeline.Window())
            val windowStartUnixTimeMs = firstWindow.windowStartTimeMs
            val windowDurationMs = firstWindow.durationMs
            // Without a known wall-clock start, only a timestamp of zero or less can be honoured,
            // by seeking to the start. Anything else seeks to the window duration.
            if (windowStartUnixTimeMs == C.TIME_UNSET) {
                if (unixTimeStampMs <= 0L) {
                    player.seekTo(0L)
                } else {
                    AVVLog.e(
                        javaClass.simpleName,
                        "seeking for UnixTimeStamp not supported with this stream, seeking to live moment instead."
                    )
                    player.seekTo(windowDurationMs)
                }
            } else {
                (unixTimeStampMs - windowStartUnixTimeMs).coerceIn(0L, windowDurationMs).also {
                    if (it in 0 until windowDurationMs) {
                        player.seekTo(it)
                    }
                }
            }
        }
    }

    /**
     * Does nothing for on-demand streams. For live streams it seeks to the player's duration in
     * the current window.
     */
    override fun seekToLive() {
        if (isLiveStream()) {
            seekTo(player.duration)
        }
    }

    override fun seekToPlayPosition(playPosition: PlayPosition) {
        // Types other than the three handled are ignored.
        when (playPosition.type) {
            PlayPositionType.ABSOLUTE_POSITION_MS -> {
                seekTo(playPosition.value)
            }
            PlayPositionType.UNIX_TIMESTAMP_MS -> {
                seekToUnixTimeStamp(playPosition.value)
            }
            PlayPositionType.LIVE -> {
                seekToLive()
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * Non-positive amounts are ignored. The target is floored at 0: position 5,000 with a rewind
     * of 10,000 seeks to 0.
     */
    override fun rewind(rewindMs: Long) {
        if (rewindMs <= 0L) {
            return
        }
        seekTo(max(player.currentPosition - rewindMs, 0))
    }

    override fun fastForward(fastForwardMs: Long) {
        if (fastForwardMs <= 0L) {
            return
        }
        // The target is capped at the duration only when it is known. Example: position 50,000,
        // forward 15,000, duration 60,000 seeks to 60,000. With an unknown duration it seeks to
        // 65,000.
        val durationMs = player.duration
        val currentPositionMs = player.currentPosition.let { currentPosition ->
            if (durationMs != C.TIME_UNSET) {
                min(currentPosition + fastForwardMs, durationMs)
            } else {
                currentPosition + fastForwardMs
            }
        }
        seekTo(currentPositionMs)
    }

    override fun switchAudio(languageTrack: AVVLanguageTrack) {
        // buildUponParameters keeps every other selector setting, so only the preferred audio
        // language changes. The two methods below work the same way.
        trackSelector.setParameters(
            trackSelector.buildUponParameters()
                .setPreferredAudioLanguage(languageTrack.languageId)
        )
    }

    override fun switchSubtitle(languageTrack: AVVLanguageTrack) {
        trackSelector.setParameters(
            trackSelector.buildUponParameters()
                .setPreferredTextLanguage(languageTrack.languageId)
        )
    }

    override fun switchVideoQuality(bitrateTrack: AVVBitrateTrack) {
        // This sets an upper bound, so the selector may still pick a lower bitrate than the chosen
        // track.
        trackSelector.setParameters(
            trackSelector.buildUponParameters()
                .setMaxVideoBitrate(bitrateTrack.bitrate)
        )
    }

    private fun seekTo(windowIndex: Int, positionMs: Long) {
        player.seekTo(windowIndex, positionMs)
    }

    /**
     * Returns position, buffered position, duration and live playback offset (unix time stamp) in ms.
     */
    private fun getPositionBufferAndDuration(): Array<Long> {
        // Returns position, buffered position, duration and the live wall-clock offset. An empty
        // timeline yields a duration of 0 and an unset offset.
        val timeline = player.currentTimeline
        var windowOffsetMs: Long = 0
        var periodPositionUs: Long = 0
        var livePlaybackOffsetUnixTimeStampMs: Long = C.TIME_UNSET
        if (!timeline.isEmpty) {
            val currentWindowIndex = player.currentWindowIndex
            val firstWindowIndex = currentWindowIndex
            val lastWindowIndex = currentWindowIndex
            // First and last index are both the current window, so the loop runs once.
            // windowOffsetMs is captured before any duration is added, so it stays 0, and position
            // and buffer are plain content values.
            for (i in firstWindowIndex..lastWindowIndex) {
                if (i == currentWindowIndex) {
                    windowOffsetMs = C.usToMs(periodPositionUs)
                }
                // Refreshes the shared window, which isLiveStream depends on.
                timeline.getWindow(i, window)
                for (j in window.firstPeriodIndex..window.lastPeriodIndex) {
                    timeline.getPeriod(j, period)
                }
                // After the single pass this equals the current window's duration. An unset
                // duration stays unset through usToMs, which makes updateProgress skip the report.
                periodPositionUs += window.durationUs
                // The wall-clock time at the current position, for example a start of 1,000,000
                // plus a position of 30,000 gives 1,030,000. It is -1 when the window has no start
                // time.
                livePlaybackOffsetUnixTimeStampMs =
                    if (window.windowStartTimeMs != C.TIME_UNSET) window.windowStartTimeMs + player.currentPosition else -1
            }
        }
        val durationMs = C.usToMs(periodPositionUs)
        val positionMs = player.contentPosition + windowOffsetMs
        val bufferedPositionMs = windowOffsetMs + player.contentBufferedPosition
        return arrayOf(positionMs, bufferedPositionMs, durationMs, livePlaybackOffsetUnixTimeStampMs)
    }

    private fun updateProgress() {
        val positionBufferAndDuration = getPositionBufferAndDuration()
        val positionMs = positionBufferAndDuration[0]
        val bufferMs = positionBufferAndDuration[1]
        val durationMs = positionBufferAndDuration[2]
        val livePlaybackOffsetUnixTimeStampMs = positionBufferAndDuration[3]
        // Progress is only reported when the duration is known. isLiveStream is evaluated after
        // the window was refreshed by the call above.
        if (durationMs != C.TIME_UNSET) {
            mediaSessionControllerListener.onMediaSessionControllerProgressChanged(
                this,
                positionMs,
                bufferMs,
                durationMs,
                livePlaybackOffsetUnixTimeStampMs,
                isLiveStream()
            )
        }
    }

    /**
     * Reads the scratch window, so the result depends on getPositionBufferAndDuration having run
     * since the timeline changed.
     */
    private fun isLiveStream(): Boolean = window.isDynamic

    private fun stateChange(state: AVVPlayerState) {
        mediaSessionControllerListener.onControllerStateChange(this, state)
    }

    private fun startSendingProgressUpdates() {
        // Ticks immediately and then every 500 ms. Results are delivered on the main thread, where
        // updateProgress reads the player.
        val progressDisposable = Observable
            .interval(0, 500, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                updateProgress()
            }
        mediaProgressDisposables.add(progressDisposable)
    }

    private fun stopSendingProgressUpdated() {
        // clear disposes every ticker but keeps the composite usable, so a later READY can add a
        // new one.
        mediaProgressDisposables.clear()
    }


    /*============================================================================================*/
    /*                                                                                            */
    /* -------------------   all reaction codes for the player state lies here     ---------------*/
    /*                                                                                            */
    /*============================================================================================*/

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Progress is pushed before the state change, so listeners see current values together
        // with the new state.
        updateProgress()

        val state = when (playbackState) {
            Player.STATE_IDLE -> {
                stateChange(MediaPlaybackState.IDLE)
                "Idle"
            }
            Player.STATE_BUFFERING -> {
                stateChange(MediaPlaybackState.BUFFERING)
                // Ticks pause while buffering and restart on the next READY with playWhenReady.
                stopSendingProgressUpdated()
                "Buffering"
            }
            // READY with playWhenReady maps to PLAYING and starts ticks and the mid-roll timer.
            // Without it, the state maps to PAUSED and both stop.
            Player.STATE_READY -> {
                val playbackState = if (playWhenReady) {
                    MediaPlaybackState.PLAYING
                } else {
                    MediaPlaybackState.PAUSED
                }
                if (playbackState == MediaPlaybackState.PLAYING) {
                    startSendingProgressUpdates()
                    adManager.startMidRollAdTimer()
                } else if (playbackState == MediaPlaybackState.PAUSED) {
                    stopSendingProgressUpdated()
                    adManager.pauseMidRollAdTimer()
                }
                stateChange(playbackState)
                // Called on every READY; only the first call after prepare does the work, because
                // of the isPrepared guard.
                finalizePreparation()
                "Ready"
            }
            Player.STATE_ENDED -> {
                if (lastPlayerState != Player.STATE_ENDED) {
                    stopSendingProgressUpdated()
                    // Post-roll states are forwarded. ENDED is reported only after the post-roll
                    // finishes or fails, or when the group has no ads.
                    adManager.startPostRolls(object : AVVAdvertisementListener {
                        override fun onAdStateChanged(adState: AdState) {
                            stateChange(adState)
                            if (adState.state == AdState.State.FINISHED ||
                                adState.state == AdState.State.ERROR
                            ) {
                                stateChange(MediaPlaybackState.ENDED)
                            }
                        }

                        override fun onNoAdsForGroup(group: AdGroup) {
                            stateChange(MediaPlaybackState.ENDED)
                        }
                    })
                }
                "Ended"
            }
            else -> {
                "Unknown State $playbackState"
            }
        }

        // Recorded after handling, so the ENDED check above compares against the previous
        // callback.
        lastPlayerState = playbackState
        AVVLog.d(javaClass.simpleName, "onPlayerStateChanged(playWhenReady: $playWhenReady ,playbackState: $state)")

    }

    /**
     * A release during preparation stops the player and returns without marking the controller
     * prepared or notifying anyone.
     */
    private fun finalizePreparation() {
        if (isStoppedBeforePrepared) {
            player.stop()
            return
        }
        if (!isPrepared) {
            // The seek happens before isPrepared is set and before the listener is notified, so
            // the listener sees the player already at its starting position.
            if (shouldSeekToPlayPositionWhenPrepared()) {
                seekToPlayPosition(playbackData.initialPlayPosition)
            }
            isPrepared = true
            AVVLog.v(javaClass.simpleName, "${javaClass.simpleName} is prepared")
            preparedListener?.onMediaSessionControllerPrepared(this)
        }
    }

    /**
     * Live starts need no seek, and an absolute position of 0 or less is where playback already
     * starts. Unix timestamps and any other type return true; other types are then ignored by
     * seekToPlayPosition.
     */
    private fun shouldSeekToPlayPositionWhenPrepared(): Boolean =
        when (playbackData.initialPlayPosition.type) {
            PlayPositionType.LIVE -> false
            PlayPositionType.ABSOLUTE_POSITION_MS -> playbackData.initialPlayPosition.value > 0
            else -> true
        }

    override fun onPlayerError(error: ExoPlaybackException) {
        AVVLog.e(javaClass.simpleName, "onPlayerError(error: ${error.message})")
        // Every playback error reaches the listener as a StateError wrapping an AVVError.
        stateChange(StateError(AVVError.create(error)))
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        val reasonString = when (reason) {
            Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED -> {
                "playlist changed to mediaId: ${player.currentMediaItem?.mediaId ?: "unknown"}"
            }
            Player.TIMELINE_CHANGE_REASON_SOURCE_UPDATE -> {
                "source update for mediaId: ${player.currentMediaItem?.mediaId ?: "unknown"}"
            }
            else -> {
                "unknown reason"
            }
        }
        AVVLog.d(javaClass.simpleName, "onTimelineChanged(reason: $reasonString)")
        // Refreshes the shared window as well, so isLiveStream follows source updates.
        updateProgress()
    }

    override fun onPositionDiscontinuity(reason: Int) {
        val reasonString = when (reason) {
            Player.DISCONTINUITY_REASON_AUTO_TRANSITION -> "auto transition "
            Player.DISCONTINUITY_REASON_SEEK -> "seek"
            Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT -> "seek adjustment"
            Player.DISCONTINUITY_REASON_SKIP -> "skip"
            Player.DISCONTINUITY_REASON_REMOVE -> "remove"
            Player.DISCONTINUITY_REASON_INTERNAL -> "internal"
            else -> "unknown reason"
        }
        AVVLog.d(javaClass.simpleName, "onPositionDiscontinuity(reason: $reasonString)")
        updateProgress()
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        // do nothing
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        // not used
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        // not used
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        // do nothing
    }

    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
        /*
        The track data is taken from trackSelector.currentMappedTrackInfo together with the selections
        and the resulting AVVTracks object is passed to the listener.
         */
        val exoTrackFilter = ExoTrackFilter(
            trackSelections,
            trackSelector.currentMappedTrackInfo
        )
        val exoTracks: Pair<List<ExoTrack>, List<ExoTrack>> = exoTrackFilter.filter()
        val avvTrackFilter = AVVTrackFilter(
            config.quality,
            config.captions
        )
        val tracks: AVVTracks = avvTrackFilter.filter(
            exoTracks.first,
            exoTracks.second
        )
        mediaSessionControllerListener.onTracksChanged(tracks)
        AVVLog.d(javaClass.simpleName, "onTracksChanged($tracks)")
    }

    override fun onSeekProcessed() {
        // do nothing
    }

    /*============================================================================================*/
    // Heartbeat management
    /*============================================================================================*/

    private fun startHeartbeat() {
        // A live subscription is signalled by a non-null disposable, so repeated play() calls do
        // not start a second heartbeat.
        if (heartbeatStartDisposable != null) {
            return
        }
        heartbeatManager?.let {
            val heartbeatObserver = object : Observer<AVVHeartbeatState> {
                override fun onSubscribe(d: Disposable) {
                    // Stored synchronously during subscribe, so the guard above already holds
                    // before subscribe returns.
                    heartbeatStartDisposable = d
                }

                override fun onNext(heartbeatState: AVVHeartbeatState) {
                    stateChange(heartbeatState)
                }

                override fun onError(e: Throwable) {
                    // Clearing it on error lets the next play() start a fresh heartbeat.
                    heartbeatStartDisposable = null
                    if (e is AVVError) {
                        stateChange(StateError(e))
                    } else {
                        stateChange(StateError(AVVError.create(e)))
                    }
                }

                override fun onComplete() {
                    // TODO handle onComplete() heartbeat state change
                }

            }
            // Heartbeat work runs on the io scheduler, and its states are delivered on the main
            // thread as listener state changes.
            it.start()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(heartbeatObserver)
        }
    }

    private fun stopHeartbeat() {
        // The running heartbeat subscription is disposed first. A cancel request is then sent
        // whenever none is pending, even if no heartbeat was running.
        heartbeatStartDisposable?.dispose()
        heartbeatStartDisposable = null

        // Only one cancel request is in flight at a time. The disposable is cleared on completion
        // or error, which allows the next one.
        if (heartbeatCancelDisposable != null) {
            return
        }

        heartbeatManager?.let {
            val heartbeatObserver = object : Observer<AVVHeartbeatState> {
                override fun onSubscribe(d: Disposable) {
                    heartbeatCancelDisposable = d
                }

                override fun onNext(heartbeatState: AVVHeartbeatState) {
                    stateChange(heartbeatState)
                }

                override fun onError(e: Throwable) {
                    heartbeatCancelDisposable = null
                    // A failed cancel is only logged. It does not reach the listener as an error
                    // state.
                    val error = if (e is AVVError) e else AVVError.create(e)
                    AVVLog.e(javaClass.simpleName, "Heartbeat cancel request failed (${error.technicalDescription})")
                }

                override fun onComplete() {
                    heartbeatCancelDisposable?.dispose()
                    heartbeatCancelDisposable = null
                    AVVLog.d(javaClass.simpleName, "Heartbeat cancel request successful")
                }
            }
            it.cancel()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(heartbeatObserver)
        }
    }

}
