/*
 * Receives each progress update an observable pushes: positions, duration and timestamp in
 * milliseconds, plus stream type and restore position.
 */
package ag.sportradar.avvplayer.player.progress

import ag.sportradar.avvplayer.player.mediasession.AVVStreamType
import ag.sportradar.avvplayer.player.playbackoptions.PlayPosition

interface AVVMediaProgressObserver {
    fun onMediaProgressChanged(
        progressMs: Long,
        bufferProgressMs: Long,
        durationMs: Long,
        unixTimeStampMs: Long,
        streamType: AVVStreamType,
        restorePosition: PlayPosition
    )
}
