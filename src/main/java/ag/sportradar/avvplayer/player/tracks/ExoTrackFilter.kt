/*
 * Turns the track information from ExoPlayer into two lists of ExoTrack, one for the tracks the
 * player could play and one for the tracks it has chosen. The available list comes from the mapped
 * track info, walked renderer by renderer. The selected list comes from the track selection array.
 * Both lists go through the same two steps: buildExoTrackFromTrackGroupFormat copies a Format's
 * fields, then getTrackTypeFromMimeType decides whether the track is kept and sets its trackType.
 */
package ag.sportradar.avvplayer.player.tracks

import com.google.android.exoplayer2.C.TRACK_TYPE_AUDIO
import com.google.android.exoplayer2.C.TRACK_TYPE_TEXT
import com.google.android.exoplayer2.C.TRACK_TYPE_VIDEO
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray

/** Filters the availableTracks and selectedTracks from MappedTrackInfo provided by ExoPlayer */
class ExoTrackFilter(
    private val trackSelections: TrackSelectionArray,
    private val currentMappedTrackInfo: MappingTrackSelector.MappedTrackInfo?
) {
    /**
     * The pair holds available tracks first and selected tracks second. Any entry whose MIME type
     * maps to no ExoTrackType is left out of both lists.
     */
    fun filter(): Pair<List<ExoTrack>, List<ExoTrack>> {
        val availableTracks = getAvailableTracks()
        val selectedTracks = getSelectedTracks(trackSelections)

        return availableTracks to selectedTracks
    }

    private fun getSelectedTracks(trackSelections: TrackSelectionArray): List<ExoTrack> {
        val selectedTracks = mutableListOf<ExoTrack>()
        trackSelections.let {
            for (i in 0 until it.length) {
                // Only the first format of each selection is read. An empty slot gives a null
                // Format and so a null MIME type, and that slot is skipped below.
                val (mimeType, exoTrack) = buildExoTrackFromTrackGroupFormat(it[i]?.getFormat(0))
                getTrackTypeFromMimeType(mimeType)?.let { exoTrackType ->
                    exoTrack.trackType = exoTrackType
                    selectedTracks.add(exoTrack)
                }
            }
        }

        return selectedTracks
    }

    private fun getAvailableTracks(): List<ExoTrack> {
        val availableTracks = mutableListOf<ExoTrack>()
        // With no mapped info the list stays empty. Renderers other than video, audio and text are
        // ignored, and tracks keep the order of their renderers.
        currentMappedTrackInfo?.let {
            for (i in 0 until it.rendererCount) {
                when {
                    it.getRendererType(i) == TRACK_TYPE_VIDEO -> {
                        val trackGroups = it.getTrackGroups(i)
                        availableTracks.addAll(getVideoSizes(trackGroups))
                    }
                    it.getRendererType(i) == TRACK_TYPE_AUDIO -> {
                        val trackGroups = it.getTrackGroups(i)
                        availableTracks.addAll(getAudioTracks(trackGroups))
                    }
                    it.getRendererType(i) == TRACK_TYPE_TEXT -> {
                        val trackGroups = it.getTrackGroups(i)
                        availableTracks.addAll(getTextTracks(trackGroups))
                    }
                }
            }
        }

        return availableTracks
    }

    private fun getTextTracks(textTrackGroups: TrackGroupArray): List<ExoTrack> {
        val textTracks = mutableListOf<ExoTrack>()

        for (i in 0 until textTrackGroups.length) {
            val textTrackGroup = textTrackGroups[i]
            // Each text group gives one track, built from its first format, which matches the
            // audio path. Video instead reads every format of a single group.
            val textGroupFormat = textTrackGroup.getFormat(0)
            val (mimeType, exoTrack) = buildExoTrackFromTrackGroupFormat(textGroupFormat)
            getTrackTypeFromMimeType(mimeType)?.let { exoTrackType ->
                exoTrack.trackType = exoTrackType
                textTracks.add(exoTrack)
            }
        }

        return textTracks
    }

    private fun getAudioTracks(audioTrackGroups: TrackGroupArray): List<ExoTrack> {
        val audioTracks = mutableListOf<ExoTrack>()

        for (i in 0 until audioTrackGroups.length) {
            val audioGroup = audioTrackGroups[i]
            val groupFormat: Format = audioGroup.getFormat(0)
            val (mimeType, exoTrack) = buildExoTrackFromTrackGroupFormat(groupFormat)
            getTrackTypeFromMimeType(mimeType)?.let { exoTrackType ->
                exoTrack.trackType = exoTrackType
                audioTracks.add(exoTrack)
            }
        }

        return audioTracks
    }

    private fun getVideoSizes(videoTrackGroups: TrackGroupArray): List<ExoTrack> {
        val videoSizes = mutableListOf<ExoTrack>()
        if (videoTrackGroups.length == 0) return videoSizes
        // Only the first video group is read, and each format in it becomes one entry. For
        // example, a ladder of 1080p, 720p and 480p formats gives three entries.
        val videoTrackGroup = videoTrackGroups[0]

        for (j in 0 until videoTrackGroup.length) {
            val groupFormat: Format = videoTrackGroup.getFormat(j)
            val (mimeType, exoTrack) = buildExoTrackFromTrackGroupFormat(groupFormat)
            getTrackTypeFromMimeType(mimeType)?.let { exoTrackType ->
                exoTrack.trackType = exoTrackType
                videoSizes.add(exoTrack)
            }
        }

        // distinct compares only the constructor properties, because trackType is declared in the
        // class body. Formats that are equal in all eight fields therefore collapse into one
        // entry.
        return videoSizes.distinct()
    }

    /**
     * This decides which tracks survive. "audio/mp4a-latm" gives AUDIO, but video matches only
     * "video/avc" exactly and text only WebVTT or SubRip. Every other MIME type, and an empty one,
     * returns null and the track is dropped.
     */
    private fun getTrackTypeFromMimeType(mimeType: String?): ExoTrackType? = mimeType?.let {
        return@let when {
            it.isEmpty() -> null
            it.startsWith("audio") -> ExoTrackType.AUDIO
            it == "text/vtt" || it == "application/x-subrip" -> ExoTrackType.TEXT
            it == "video/avc" -> ExoTrackType.VIDEO
            else -> null
        }
    }

    /**
     * The MIME type is returned beside the track so that callers can classify it. When the format
     * is null, every field is null and is replaced by the defaults below.
     */
    private fun buildExoTrackFromTrackGroupFormat(trackGroupFormat: Format?): Pair<String?, ExoTrack> {
        val mimeType = trackGroupFormat?.sampleMimeType
        val language = trackGroupFormat?.language
        val languageName = trackGroupFormat?.label
        val bitrate = trackGroupFormat?.bitrate
        val codecs = trackGroupFormat?.codecs
        val width = trackGroupFormat?.width
        val height = trackGroupFormat?.height
        val frameRate = trackGroupFormat?.frameRate

        return mimeType to ExoTrack(
            mimeType = mimeType,
            languageId = language ?: "",
            languageName = languageName ?: "",
            bitrate = bitrate ?: 0,
            codecs = codecs ?: "",
            width = width ?: 0,
            height = height ?: 0,
            frameRate = frameRate ?: 0f
        )
    }
}
