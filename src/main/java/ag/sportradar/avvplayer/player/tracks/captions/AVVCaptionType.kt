package ag.sportradar.avvplayer.player.tracks.captions

/**
 * [AVVCaptionType] describes the file types of different captions, currently SRT or VTT
 */
enum class AVVCaptionType  {
    VTT,
    SRT,
    UNKNOWN;

    companion object {
        /**
         * Parses the string value and returns the appropriate caption type.
         * Returns UNKNOWN in case that the value is not recognized.
         */
        fun fromString(value:String): AVVCaptionType {
            // Matching is case-sensitive, so "VTT" or " vtt" falls through to UNKNOWN.
            return when (value) {
                "vtt" -> VTT
                "srt" -> SRT
                else -> UNKNOWN
            }
        }
    }
}
