/*
 * Casting feature item that wraps a Chromecast config and sets its enabled flag to whether access
 * to the feature was granted.
 */
package ag.sportradar.avvplayer.player.chromecast

import ag.sportradar.avvplayer.config.AVVConfigFeatureItem
import ag.sportradar.avvplayer.player.feature.AVVFeatureType

class Casting @JvmOverloads constructor(
    val chromecast: Chromecast = Chromecast.Builder().build()
): AVVConfigFeatureItem<Casting> {

    override val featureType: AVVFeatureType
        get() = AVVFeatureType.CASTING

    override fun adaptToAccessType(granted: Boolean) {
        chromecast.enabled = granted
    }
}
