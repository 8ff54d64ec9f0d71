/*
 * Decides whether a preview screen is shown. Without autoPlay it always is; with autoPlay it is
 * shown only when the stream is neither LIVE nor RELIVE.
 */
package ag.sportradar.avvplayer.player.preview

import ag.sportradar.avvplayer.player.metadata.StreamStatus

class PreviewAvailability {

    fun isAvailable(autoPlay: Boolean, streamStatus: StreamStatus): Boolean {
        return when {
            !autoPlay -> true
            streamStatus == StreamStatus.LIVE || streamStatus == StreamStatus.RELIVE -> false
            else -> true
        }
    }
}
