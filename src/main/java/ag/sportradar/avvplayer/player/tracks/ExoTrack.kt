package ag.sportradar.avvplayer.player.tracks

/**
 * Data class which contains information about media tracks
 *
 * @property mimeType The MIME type of the track, i.e. audio, video or text
 * @property languageId The language ID of the track, i.e. EN, FR, ES etc.
 * @property languageName The full language name e.g. English
 * @property bitrate The bitrate of the track
 * @property codecs The codecs that this track is encoded with
 * @property width The width of the video track
 * @property height The height of the video track
 * @property frameRate The frameRate of the video track
 */
data class ExoTrack(
    val mimeType: String?,
    val languageId: String = "",
    val languageName: String = "",
    val bitrate: Int = 0,
    val codecs: String? = "",
    val width: Int? = 0,
    val height: Int? = 0,
    val frameRate: Float? = 0f
) {
    /**
     * Declared outside the constructor, so equals, hashCode, copy and distinct() ignore it.
     * Reading it before it is assigned throws.
     */
    lateinit var trackType: ExoTrackType
}
