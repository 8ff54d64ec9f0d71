package ag.sportradar.avvplayer.config

import ag.sportradar.avvplayer.player.feature.AVVFeatureType

/**
 * use this as AVVConfig#item feature type
 *
 *
 */
interface AVVConfigFeatureItem<T> : AVVConfigItem<T> {
    /**
     * If a feature item has to wait for server response it should be
     * set locked first and reset access rights when the response was received
     */
    fun adaptToAccessType(granted: Boolean)
    /**
     * AVVConfig exposes dvr, quality, casting and advertisement through this interface in
     * featureItems.
     */
    val featureType: AVVFeatureType
}
