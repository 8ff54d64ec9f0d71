/*
 * Decides whether to offer the cast button. It returns true when the Chromecast config is enabled
 * or any configured feature has the casting type.
 */
package ag.sportradar.avvplayer.player.chromecast

import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.player.feature.AVVFeatureType

class CastButtonAvailability(val config: AVVConfig) {

    fun isAvailable(): Boolean {
        val isChromecastEnabled: Boolean = config.casting.chromecast.enabled
        val isCastingFeatureEnabled = config.featureConfig.features.any { it.type == AVVFeatureType.CASTING }

        return isChromecastEnabled || isCastingFeatureEnabled
    }
}
