/*
 * Holds the list of configured features and an optional url, assembled through Builder, which
 * skips UNKNOWN and duplicate types so each type appears at most once. After building, access
 * flags can be flipped or entries removed by type, and a type that is not in the list is silently
 * ignored.
 */
package ag.sportradar.avvplayer.player.feature

import ag.sportradar.avvplayer.config.AVVConfigItem

class AVVFeatureConfig private constructor(
    val features: MutableList<AVVFeature>,
    val url: String?,
) : AVVConfigItem<AVVFeatureConfig> {

    fun grantAccess(type: AVVFeatureType) {
        features.firstOrNull { it.type == type }?.let {
            it.accessGranted = true
        }
    }

    fun denyAccess(type: AVVFeatureType) {
        features.firstOrNull { it.type == type }?.let {
            it.accessGranted = false
        }
    }

    fun removeFeatureByType(type: AVVFeatureType) {
        features.firstOrNull { it.type == type }?.let {
            features.remove(it)
        }
    }

    class Builder {
        private var url: String? = null
        private val features = mutableListOf<AVVFeature>()

        fun build() = AVVFeatureConfig(features, url)

        fun url(url: String) = apply {
            this.url = url
        }

        fun addFeature(feature: AVVFeatureType) = apply {
            if (shouldNotAddFeature(feature))
                return@apply

            features.add(AVVFeature(feature, true))
        }

        fun addFeature(feature: AVVFeatureType, accessGranted: Boolean) = apply {
            if (shouldNotAddFeature(feature))
                return@apply

            features.add(AVVFeature(feature, accessGranted))
        }

        /**
         * True for UNKNOWN or for a type already added, so the first addFeature call for a type
         * wins: adding DVR as granted and then DVR as denied leaves DVR granted.
         */
        private fun shouldNotAddFeature(feature: AVVFeatureType): Boolean {
            return feature == AVVFeatureType.UNKNOWN
                    || features.firstOrNull { it.type == feature } != null
        }

    }

}
