package ag.sportradar.avvplayer.player.mediasession

import ag.sportradar.avvplayer.player.states.AVVPlayerState
import ag.sportradar.avvplayer.player.tracks.AVVTracks

/**
 * Defines required properties and methods for
 * a media session controller manager
 */
interface MediaSessionControllerListener {

    /**
     * Container for registered media session controllers
     */
    val controllerSet: MutableSet<MediaSessionController>

    /**
     * Triggered when current playback state is changed
     */
    fun onControllerStateChange(fromController: MediaSessionController, state: AVVPlayerState)

    /**
     * Triggered when controller progress is changed
     */
    fun onMediaSessionControllerProgressChanged(
        fromController: MediaSessionController,
        progressMs: Long,
        bufferProgressMs: Long,
        durationMs: Long,
        unixTimeStampMs: Long,
        isLiveStream: Boolean
    )

    /**
     * Triggered when available tracks changed
     */
    fun onTracksChanged(availableTracks: AVVTracks)

    /**
     * Function to release controller
     */
    fun release()
}
