/*
 * Adjusts an AVVConfig in place and returns the same instance rather than a copy, so every holder
 * of it sees the changes. adaptTo lets a caller-supplied callback edit the config and its feature
 * access, adaptConfigFeatureItemsToAccessRights aligns feature items with feature access flags,
 * and validate turns off heartbeat and chromecast parts whose prerequisites fail.
 */
package ag.sportradar.avvplayer.config

import ag.sportradar.avvplayer.player.feature.AVVFeatureType
import ag.sportradar.avvplayer.player.mediasession.heartbeat.HeartbeatType
import ag.sportradar.avvplayer.util.AVVLog
import ag.sportradar.avvplayer.util.AVVUrlUtil

class ConfigAdaptation(val config: AVVConfig) {

    val tag = "ConfigValidation"

    fun adaptTo(configAdaptationCallback: AVVConfigAdaptationCallback): AVVConfig {
        configAdaptationCallback.adaptConfig(config)
        configAdaptationCallback.changeFeatureAccess(config.featureConfig)

        return config
    }

    /**
     * Every item is checked against every feature, so if several features share a type, the last
     * match decides the access.
     */
    fun adaptConfigFeatureItemsToAccessRights(): AVVConfig {
        config.featureItems.forEach { featureItem ->
            config.featureConfig.features.forEach { feature ->
                if (featureItem.featureType == feature.type) {
                    featureItem.adaptToAccessType(feature.accessGranted)
                }
            }
        }
        return config
    }

    fun validate(configValidationAdapter: ConfigValidationAdapter) {
        validateChromecast(configValidationAdapter)
        validateHeartbeat()
    }

    private fun validateHeartbeat() {
        config.heartbeat.apply {
            val validationUrls = if (type == HeartbeatType.DEFAULT) {
                // DEFAULT heartbeats also need the initialize request URL, and the !! throws if
                // that request is null.
                arrayOf(initializeRequest!!.url, validationRequest.url)
            } else {
                arrayOf(validationRequest.url)
            }
             // A single invalid URL is enough to disable the whole heartbeat.
             if (AVVUrlUtil.getInvalidUrls(validationUrls).isNotEmpty()) {
                 enabled = false
                 AVVLog.d(tag, "Heartbeat disabled, due to invalid Urls")
            }
        }
    }

    private fun validateChromecast(configValidationAdapter: ConfigValidationAdapter) {
        // Without a receiver id, casting is removed from the features and chromecast is switched
        // off.
        if (!configValidationAdapter.hasCastReceiverId()) {
            config.featureConfig.removeFeatureByType(AVVFeatureType.CASTING)
            config.casting.chromecast.apply {
                if (enabled) {
                    enabled = false
                }
            }
            AVVLog.d(tag, "Chromecast disabled, due to missing CastReceiverId")
        }
        with(config.casting.chromecast) {
            if (credentialsRequest?.isUrlValid == false) {
               credentialsRequest = null
            }
            // With no config URL to pass on, fall back to forcing the media URL.
            if (!forceMediaUrl && configUrl == null) {
                forceMediaUrl = true
            }
        }
    }
}
