/*
 * String names that AVVFeatureType.fromString matches against to pick a feature type.
 */
package ag.sportradar.avvplayer.player.feature

internal class FeatureName {
    companion object {
        const val HD = "hd"
        const val FEWER_ADS = "advertisement"
        const val DVR = "dvr"
        const val CASTING = "casting"
    }
}
