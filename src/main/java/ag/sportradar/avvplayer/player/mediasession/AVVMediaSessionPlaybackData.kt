/*
 * Pairs a media item's fixed description with mutable progress fields, which setProgressData
 * overwrites together with the controller type that reported them.
 */
package ag.sportradar.avvplayer.player.mediasession

import ag.sportradar.avvplayer.player.playbackoptions.PlayPosition

/**
 * Returns the current playback data
 * containing next playback information
 */
data class AVVMediaSessionPlaybackData(
    val mediaId: Int = 0,
    val mediaUrl: String,
    val streamType: AVVStreamType,
    val initialPlayPosition: PlayPosition,
    val image: String? = "",
    val title: String? = "",
    val subTitle: String? = "",
    val extras: Map<String, String> = emptyMap()
) {
    /**
     * These body properties sit outside the primary constructor, so equals, hashCode and copy
     * ignore them, and a copy starts again from these defaults.
     */
    var progressMs = 0L
    var bufferProgressMs = 0L
    var durationMs = 0L
    var unixTimeStampMs = -1L
    var restorePosition: PlayPosition = PlayPosition.unset()
    /**
     * Stays null until setProgressData is first called.
     */
    var fromType: MediaSessionControllerType? = null

    fun setProgressData(
        fromType: MediaSessionControllerType,
        progressMs: Long,
        bufferProgressMs: Long,
        durationMs: Long,
        unixTimeStampMs: Long,
        restorePosition: PlayPosition
    ) {
        this.fromType = fromType
        this.progressMs = progressMs
        this.bufferProgressMs = bufferProgressMs
        this.durationMs = durationMs
        this.unixTimeStampMs = unixTimeStampMs
        this.restorePosition = restorePosition
    }
}
