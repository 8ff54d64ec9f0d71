/*
 * Describes one video quality option whose identity rests on bitrate alone.
 */
package ag.sportradar.avvplayer.player.tracks

/**
 * Bitrate track class.
 */
class AVVBitrateTrack(
        name: String,
        val bitrate: Int,
        val codecs: String? = "",
        val width: Int? = 0,
        val height: Int? = 0,
        val frameRate: Float? = 0f
) : AVVTrack(name) {

    /**
     * Name, codecs, size and selection are ignored, so two tracks with equal bitrates count as
     * duplicates.
     */
    override fun equals(other: Any?) = other is AVVBitrateTrack && bitrate == other.bitrate

    /**
     * Matches equals by hashing the bitrate only.
     */
    override fun hashCode() = bitrate

    override fun toString(): String =
            "bitrate: ${bitrate}, " +
                    "codecs: ${codecs}, " +
                    "size: ${width} x ${height}, " +
                    "framerate: ${frameRate}, " +
                    "selected: $isSelected"
}
