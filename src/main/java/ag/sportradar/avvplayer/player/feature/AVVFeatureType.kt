/*
 * Feature kinds, parsed from FeatureName strings.
 */
package ag.sportradar.avvplayer.player.feature

enum class AVVFeatureType {
    HD,
    FEWER_ADS,
    DVR,
    CASTING,
    UNKNOWN;

    companion object {

        /**
         * Matching is exact and case-sensitive, so any other string, including different casing,
         * yields UNKNOWN, which the config builder refuses to add.
         */
        fun fromString(name: String): AVVFeatureType {
            return when(name) {
                FeatureName.CASTING -> CASTING
                FeatureName.DVR -> DVR
                FeatureName.FEWER_ADS -> FEWER_ADS
                FeatureName.HD -> HD
                else -> UNKNOWN
            }
        }

    }
}
