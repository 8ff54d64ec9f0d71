package ag.sportradar.avvplayer.config

import ag.sportradar.avvplayer.player.feature.AVVFeatureConfig

/**
 * Can be used to adapt given AVVConfig by AVVPlayerConfigProvider
 * @see AVVPlayerConfigProvider
 * */
abstract class AVVConfigAdaptationCallback {

    /**
     *  override this method e.g. to relocate stream url's or to add drm data depending on {@link AVVConfig#getVideoId}.
     *
     * @param config AVVConfig to be adapted.
     * */
    open fun adaptConfig(config: AVVConfig) {
        // override method
    }

    /**
     * override this method to adapt the access to a specific feature.
     *
     * @param featureConfig feature element containing the new settings and different extra information.
     * */
    open fun changeFeatureAccess(featureConfig: AVVFeatureConfig) {
        // override method
    }
}
