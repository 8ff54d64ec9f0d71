/*
 * Holds DVR settings as a configuration feature item: whether seeking back in a live stream is
 * allowed and the window length in seconds. Instances come only from Builder, and an access
 * decision can later override allowDvr through adaptToAccessType.
 */
package ag.sportradar.avvplayer.player.controls

import ag.sportradar.avvplayer.config.AVVConfigFeatureItem
import ag.sportradar.avvplayer.player.feature.AVVFeatureType

class DVR private constructor(
    /** When true -> player will allow to Seek the movie from the beginning even if it's live. */
    var allowDvr: Boolean,
    var dvrSeconds: Int
) : AVVConfigFeatureItem<DVR> {
    companion object {
        /**
         * Used as the Builder's default for dvrSeconds.
         */
        const val maxDVRWindow = -1
    }

    override val featureType: AVVFeatureType = AVVFeatureType.DVR

    /**
     * Overwrites the builder's allowDvr; a denied grant turns DVR off even if it was enabled.
     */
    override fun adaptToAccessType(granted: Boolean) {
        allowDvr = granted
    }

    /**
     * Without setters, build gives allowDvr true and dvrSeconds maxDVRWindow.
     */
    class Builder {
        private var dvrSeconds: Int = maxDVRWindow
        private var allowDvr: Boolean = true
        fun dvrSeconds(dvrSeconds: Int) = apply { this.dvrSeconds = dvrSeconds }
        fun allowDvr(allowDvr: Boolean) = apply { this.allowDvr = allowDvr }
        fun build() = DVR(
            allowDvr = allowDvr,
            dvrSeconds = dvrSeconds
        )
    }
}
