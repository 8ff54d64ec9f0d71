/*
 * Holds the player's ad settings: an on/off flag, a client string that defaults to "ima", an
 * optional trigger URL and two ad collections, default and premium. The Builder fills both
 * collections and then constructs the configuration, whose ads property starts on the default set.
 * When adaptToAccessType reports the access result for the fewer-ads feature, ads switches to the
 * premium set if access is granted and back to the default set otherwise.
 */
package ag.sportradar.avvplayer.player.advertisement

import ag.sportradar.avvplayer.config.AVVConfigFeatureItem
import ag.sportradar.avvplayer.player.feature.AVVFeatureType

class AVVAdvertisementConfiguration private constructor(
    var enabled: Boolean,
    var client: String,
    var adTriggerUrl: String?,
    private val defaultAds: AdCollection,
    private val premiumAds: AdCollection
) : AVVConfigFeatureItem<AVVAdvertisementConfiguration> {

    /**
     * Only adaptToAccessType reassigns this, and each call picks a set purely from its argument.
     */
    var ads: AdCollection = defaultAds
        private set

    override val featureType = AVVFeatureType.FEWER_ADS

    override fun adaptToAccessType(granted: Boolean) {
        ads = if (granted) premiumAds else defaultAds
    }

    class Builder {

        private var enabled = false
        private var client = "ima"
        private var adTriggerUrl: String? = null
        private val defaultAds = AdCollection()
        private val premiumAds = AdCollection()

        fun enabled(enabled: Boolean) = apply { this.enabled = enabled }
        fun client(client: String) = apply { this.client = client }
        fun adTriggerUrl(adTriggerUrl: String?) = apply { this.adTriggerUrl = adTriggerUrl }
        fun addDefaultPreRoll(id: String, url: String) = apply { defaultAds.addPreRoll(id, url) }

        fun addDefaultMidRoll(id: String, url: String, time: Int, loop: Boolean) =
            apply { defaultAds.addMidRoll(id, url, time, loop) }

        fun addDefaultPostRoll(id: String, url: String) = apply { defaultAds.addPostRoll(id, url) }
        fun addPremiumPreRoll(id: String, url: String) = apply { premiumAds.addPreRoll(id, url) }

        fun addPremiumMidRoll(id: String, url: String, time: Int, loop: Boolean) =
            apply { premiumAds.addMidRoll(id, url, time, loop) }

        fun addPremiumPostRoll(id: String, url: String) = apply { premiumAds.addPostRoll(id, url) }

        internal fun addDefaultPreRoll(ad: AVVAdvertisement) = apply { defaultAds.addPreRoll(ad) }
        internal fun addDefaultMidRoll(ad: AVVAdvertisement) = apply { defaultAds.addMidRoll(ad) }
        internal fun addDefaultPostRoll(ad: AVVAdvertisement) = apply { defaultAds.addPostRoll(ad) }
        internal fun addPremiumPreRoll(ad: AVVAdvertisement) = apply { premiumAds.addPreRoll(ad) }
        internal fun addPremiumMidRoll(ad: AVVAdvertisement) = apply { premiumAds.addMidRoll(ad) }
        internal fun addPremiumPostRoll(ad: AVVAdvertisement) = apply { premiumAds.addPostRoll(ad) }

        /**
         * The builder's own collections are passed by reference, not copied, so ads added to this
         * builder after build also appear in the built configuration.
         */
        fun build() = AVVAdvertisementConfiguration(enabled, client, adTriggerUrl, defaultAds, premiumAds)
    }
}
