/*
 * Shows the promo button only when at least one configured feature is denied.
 */
package ag.sportradar.avvplayer.player.feature

class PromoButtonAvailability(val featureConfig: AVVFeatureConfig) {
    fun isAvailable(): Boolean {
        return featureConfig.features.firstOrNull { !it.accessGranted } != null
    }
}
