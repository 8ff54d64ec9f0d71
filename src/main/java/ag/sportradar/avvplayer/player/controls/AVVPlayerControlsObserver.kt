/*
 * Callbacks for player-control events: play and pause clicks, time-bar scrubbing and progress in
 * milliseconds, DVR live state, cast button availability, control visibility and track changes.
 */
package ag.sportradar.avvplayer.player.controls

import ag.sportradar.avvplayer.player.tracks.AVVTracks

interface AVVPlayerControlsObserver {
    fun onDVRState(isLive: Boolean)
    fun onPlayClicked()
    fun onPauseClicked()
    fun onTimeBarScrubStart(progressMs: Long)
    fun onTimeBarScrubStop(progressMs: Long)
    fun onTimeBarUpdated(progressMs: Long,durationMs: Long)
    fun onChromeCastButtonAvailable(available:Boolean)
    fun onControlVisibilityChanged(visible: Boolean)
    fun onTracksChanged(tracks: AVVTracks)
}
