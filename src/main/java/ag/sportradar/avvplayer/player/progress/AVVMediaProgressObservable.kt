/*
 * Publishing side of progress reporting: an implementer holds observers, lets callers attach or
 * detach them, and pushes each update of position, buffer, duration, timestamp, stream type and
 * restore position.
 */
package ag.sportradar.avvplayer.player.progress

import ag.sportradar.avvplayer.player.mediasession.AVVStreamType
import ag.sportradar.avvplayer.player.playbackoptions.PlayPosition

interface AVVMediaProgressObservable {
    val mediaProgressObservers: List<AVVMediaProgressObserver>

    fun notifyMediaProgressChanged(
        progressMs: Long,
        bufferMs: Long,
        durationMs: Long,
        unixTimeStampMs: Long,
        streamType: AVVStreamType,
        restorePosition: PlayPosition
    )

    fun attachMediaProgressObserver(observer: AVVMediaProgressObserver)
    fun detachMediaProgressObserver(observer: AVVMediaProgressObserver)
}
