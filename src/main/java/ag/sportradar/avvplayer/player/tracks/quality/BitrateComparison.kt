package ag.sportradar.avvplayer.player.tracks.quality

class BitrateComparison(val quality: AVVQuality) {
    /**
     * Check if the provided bitrate exceeds the configured maximum bitrate
     */
    fun doesBitrateExceedMaximum(bitrate: Int) : Boolean {
        // A zero or negative maximum counts as no limit, so no bitrate exceeds it.
        if (quality.maxBitrate > 0) {
            return bitrate > quality.maxBitrate
        } else {
            return false
        }
    }

    /**
     * Check if the provided bitrate does not exceed the configured maximum bitrate
     */
    fun doesBitrateNotExceedMaximum(bitrate: Int) : Boolean {
        return doesBitrateExceedMaximum(bitrate).not()
    }

}
