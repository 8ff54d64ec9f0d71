/*
 * Parses a config whose features and quality cap are premium, then runs ConfigAdaptation in the
 * order shown: the callback denies HD, the feature items are adapted to the access rights, and
 * validation against the cast context disables what this device cannot serve. The asserts check
 * that the denied feature keeps its restriction, the granted one stays, and both casting and the
 * heartbeat end up switched off.
 */
package ag.sportradar.avvplayer.config

import ag.sportradar.avvplayer.player.CastContextConfigValidationAdapter
import ag.sportradar.avvplayer.player.feature.AVVFeatureConfig
import ag.sportradar.avvplayer.player.feature.AVVFeatureType
import ag.sportradar.avvplayer.player.feature.FeatureAccess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigAdaptationTest {

    @Test
    fun adaptsFeatureAccessAndDisablesCastAndHeartbeatThatCannotWork() {
        val config = AVVConfigParser().parse(
            """{"videoid": 7, "premiumFeatures": ["hd", "dvr", "casting"],
               "quality": {"enabled": true, "maxBitrate": 800},
               "casting": {"chromecast": {"enabled": true, "forceMediaUrl": false, "credentialsUrl": "no url"}},
               "heartbeat": {"enabled": true, "time": 30, "url": "https://hb.test/validate", "initializeUrl": "no url"}}"""
        )

        // The three calls run in this order, so the access-rights step already sees HD denied.
        ConfigAdaptation(config).apply {
            adaptTo(object : AVVConfigAdaptationCallback() {
                // Only HD is denied, so DVR and casting keep whatever access the parsed config
                // gave them.
                override fun changeFeatureAccess(featureConfig: AVVFeatureConfig) =
                    featureConfig.denyAccess(AVVFeatureType.HD)
            })
            adaptConfigFeatureItemsToAccessRights()
            validate(CastContextConfigValidationAdapter())
        }

        // HD is denied, so the bitrate cap stays; DVR is granted
        assertFalse(FeatureAccess(config.featureConfig).checkFeatureAccess(AVVFeatureType.HD))
        // The config's maxBitrate of 800 is held as 800_000, a factor of 1000.
        assertEquals(800_000, config.quality.maxBitrate)
        assertTrue(FeatureAccess(config.featureConfig).checkFeatureAccess(AVVFeatureType.DVR))
        // no cast receiver is configured on this device: casting goes, with its invalid credentials URL
        assertFalse(config.casting.chromecast.enabled)
        // Validation removes casting from the feature list as well as disabling chromecast.
        assertTrue(config.featureConfig.features.none { it.type == AVVFeatureType.CASTING })
        assertNull(config.casting.chromecast.credentialsRequest)
        // The heartbeat was enabled in the config, but its initializeUrl is not a URL, and it ends
        // up disabled.
        assertFalse(config.heartbeat.enabled)
    }
}
