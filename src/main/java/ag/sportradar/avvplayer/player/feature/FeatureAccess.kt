/*
 * Answers whether a feature may be used; types absent from the config count as granted.
 */
package ag.sportradar.avvplayer.player.feature

class FeatureAccess(private val config: AVVFeatureConfig) {
    fun checkFeatureAccess(featureType: AVVFeatureType): Boolean {
        val feature = config.features.firstOrNull { it.type == featureType }
        return feature?.accessGranted ?: true
    }
}
