package ag.sportradar.avvplayer.player.tracks.quality

import ag.sportradar.avvplayer.config.AVVConfigFeatureItem
import ag.sportradar.avvplayer.player.feature.AVVFeatureType

/**
 * [AVVQuality] contains information regarding the video quality of the player configuration.
 *
 * An [AVVQuality] object consists of:
 * - Whether the Quality feature is enabled or not
 * - [AVVQualityLabel] list, describing the different available qualities and their corresponding
 *   bitRate
 * - Maximum bitrate constraint
 * - [AVVFeatureType], which is HD
 *
 * @see AVVQualityLabel
 * @see AVVFeatureType
 */
class AVVQuality private constructor(
    var enabled: Boolean,
    var labels: List<AVVQualityLabel>,
    maxBitrate: Int) : AVVConfigFeatureItem<AVVQuality> {

    var maxBitrate : Int = maxBitrate
        private set

    override val featureType = AVVFeatureType.HD

    /**
     * Lifts the bitrate limit if access is granted or no limit is set.
     */
    override fun adaptToAccessType(granted: Boolean) {
        // A zero or negative limit means no limit. Both that and granted access become
        // Int.MAX_VALUE; otherwise the configured limit stays.
        if(maxBitrate <= 0 || granted) {
            maxBitrate = Int.MAX_VALUE
        }
    }

    /**
     * Sets the maximum allowed bitrate
     *
     * @param bitrate Maximum allowed bitrate
     * @param unit Unit of maximum allowed bitrate
     */
    fun setMaxBitrate(bitrate:Int, unit: BitrateUnit) {
        maxBitrate = when(unit) {
            // For example, 2500 KBPS becomes 2,500,000 bps. Values above about 2,147,483 kbps
            // overflow Int.
            BitrateUnit.KBPS -> bitrate * 1000
            BitrateUnit.BPS -> bitrate
        }
    }

    /**
     * Gives you the label (name) for a specific bitrate
     */
    fun getNameForBitRate(bitRate: Int) : String {
        if (labels.isEmpty()) {
            // With no labels the rate is shown in kbit/s, e.g. 2,500,000 gives "2500 kbit/s".
            return (bitRate/1000).toString() + " kbit/s"
        }
        var lastLabel : AVVQualityLabel? = null
        // This walks from the highest to the lowest label, so the last match is the lowest label
        // whose bitrate is at least bitRate. With labels at 1,000,000 and 3,000,000, a bitRate of
        // 2,000,000 gets the second. This relies on the ascending order set in build().
        for (label in labels.reversed()) {
            if (bitRate <= label.bitrate) {
                lastLabel = label
            }
        }
        // Bitrates above every label fall back to the highest label.
        if (lastLabel == null) {
            lastLabel = labels.last()
        }

        return lastLabel.label
    }

    @Suppress("unused")
    class Builder {
        private var enabled = false
        private var labels : MutableList<AVVQualityLabel> = mutableListOf()
        /**
         * This default means no limit.
         */
        private var maxBitrate = Int.MAX_VALUE

        /**
         * Set whether the quality feature is enabled.
         */
        fun enabled(enabled: Boolean) = apply { this.enabled = enabled }

        /**
         * Set the quality label and bitrate of the current quality.
         */
        fun addQualityLabel(name: String, bitrate: Int, unit:BitrateUnit) = apply {
            labels.add(AVVQualityLabel(name, bitrate, unit))
        }

        /**
         * Set the maximum allowed bitrate (in the provided unit)
         */
        fun maxBitrate(bitrate: Int, unit: BitrateUnit) = apply {
            maxBitrate = when(unit) {
                BitrateUnit.KBPS -> bitrate * 1000
                BitrateUnit.BPS -> bitrate
            }
        }

        /**
         * Build the [AVVQuality] object
         */
        fun build(): AVVQuality {
            if(labels.size > 1) {
                // The ascending order is required by getNameForBitRate.
                labels.sortBy { it.bitrate }
            }
            return AVVQuality(enabled, labels, maxBitrate)
        }
    }
}
