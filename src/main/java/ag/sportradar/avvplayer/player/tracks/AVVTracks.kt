package ag.sportradar.avvplayer.player.tracks

/**
 * Model class for track types.
 *
 * @param audioTracks List containing audio tracks mapped to a [AVVLanguageTrack] object.
 * @param subtitleTracks List containing subtitle tracks mapped to a [AVVLanguageTrack] object.
 * @param bitrateTracks List containing bitrate tracks mapped to a [AVVBitrateTrack] object.
 */
data class AVVTracks(
    val audioTracks: List<AVVLanguageTrack> = emptyList(),
    val subtitleTracks: List<AVVLanguageTrack> = emptyList(),
    val bitrateTracks: List<AVVBitrateTrack> = emptyList()
)
