package ag.sportradar.avvplayer.player.tracks.quality

/**
 * Determine in which Unit you are passing the Bitrate
 */
enum class BitrateUnit {
    /**
     * Represents Bitrate in Kbps
     */
    KBPS,


    /**
     * Represents Bitrate in bps
     */
    BPS
}
