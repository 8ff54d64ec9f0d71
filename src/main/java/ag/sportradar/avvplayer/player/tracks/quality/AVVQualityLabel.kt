package ag.sportradar.avvplayer.player.tracks.quality

/**
 * Describes a user-friendly quality label, together with its corresponding bitrate.
 */
class AVVQualityLabel(val label: String, bitRate: Int, unit: BitrateUnit) {
    /**
     * The value is stored in bps; KBPS input is multiplied by 1000.
     */
    val bitrate : Int = when(unit) {
        BitrateUnit.KBPS -> bitRate * 1000
        BitrateUnit.BPS -> bitRate
    }

}
