/*
 * Pairs a feature type with a mutable flag saying whether access is granted.
 */
package ag.sportradar.avvplayer.player.feature

class AVVFeature(
    val type: AVVFeatureType,
    var accessGranted: Boolean = true
)
