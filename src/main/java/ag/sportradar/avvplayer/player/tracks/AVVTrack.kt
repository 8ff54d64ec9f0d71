package ag.sportradar.avvplayer.player.tracks

/**
 * Base class of the tracks offered for selection (language and bitrate tracks).
 */
abstract class AVVTrack(val name: String) {
    var isSelected: Boolean = false
}
