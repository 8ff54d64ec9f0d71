package ag.sportradar.avvplayer.player.tracks

import ag.sportradar.avvplayer.player.tracks.captions.AVVCaptions
import ag.sportradar.avvplayer.player.tracks.quality.AVVQuality
import ag.sportradar.avvplayer.player.tracks.quality.BitrateComparison

/**
 * Filters available player tracks to the track types used in library.
 *
 * @property qualityConfig The quality config of the stream which contains bitrate information.
 * @property caption The caption config of the stream which tells whether captions are enabled.
 */
internal class AVVTrackFilter(
        private val qualityConfig: AVVQuality,
        private val caption: AVVCaptions
) {
    private val comparison = BitrateComparison(qualityConfig)

    /**
     * Filters available player tracks to the track types used in library. If only one track provided for a track group
     * (excluding subtitles) the empty list is returned.
     *
     * @param availableTracks The available tracks from the player.
     * @param selectedTracks The currently selected tracks from the player.
     * @return Returns a new AVVTracks object with it's track lists populated according to the provided tracks and
     * config preference.
     */
    fun filter(availableTracks: List<ExoTrack>, selectedTracks: List<ExoTrack>): AVVTracks {
        val audio = mutableListOf<AVVLanguageTrack>()
        val caption = mutableListOf<AVVLanguageTrack>()
        val video = mutableListOf<AVVBitrateTrack>()
        // Only the first selected track of each type is used. Null means nothing of that type is
        // selected.
        val selectedVideoTrack = selectedTracks.firstOrNull { it.trackType == ExoTrackType.VIDEO  }
        val selectedAudioTrack = selectedTracks.firstOrNull { it.trackType == ExoTrackType.AUDIO  }
        val selectedCaptionTrack = selectedTracks.firstOrNull { it.trackType == ExoTrackType.TEXT  }

        for (track in availableTracks) {

            when (track.trackType) {

                ExoTrackType.VIDEO -> {
                    // Video tracks are dropped when quality is disabled, when the bitrate is zero
                    // or negative, or when it is above the configured maximum. If the selected
                    // track is dropped, no video entry is marked selected.
                    if (!qualityConfig.enabled || track.bitrate <= 0 || !comparison.doesBitrateNotExceedMaximum(track.bitrate)) continue
                    val supportedTrack = buildVideoTrackFromExoTrack(track, selectedVideoTrack)
                    video.add(supportedTrack)
                }

                ExoTrackType.TEXT -> {
                    // When captions are disabled the list stays empty, so the Off item below is
                    // not added either.
                    if (!this.caption.enabled) continue
                    val supportedTrack = buildLanguageTrackFromExoTrack(track, selectedCaptionTrack)
                    caption.add(supportedTrack)
                }

                ExoTrackType.AUDIO -> {
                    val supportedTrack = buildLanguageTrackFromExoTrack(track, selectedAudioTrack)
                    audio.add(supportedTrack)

                }

                else -> {
                    // It's an ExoTrackType other than the three which the library currently supports.
                }
            }
        }

        // For any stream with only 1 audio track - hide the audio option.
        if (audio.size == 1) {
            audio.clear()
        }

        // Add the Subtitles Off item.
        if (caption.size > 0) {
            val subtitlesOff = SubtitlesOff().apply {
                isSelected = (selectedCaptionTrack == null) // If no caption track is selected then off is selected.
            }

            // The Off item always goes first, ahead of the real caption tracks.
            caption.add(0, subtitlesOff)
        }

        // A single video track offers no choice, so hide it.
        if (video.size == 1) {
            // The count is taken after filtering. For example, three tracks with two above the
            // maximum leave one, which is then hidden.
            video.clear()
        }

        // Sort the tracks to smallest to largest, don't bother if only 1 track
        if(video.size > 1) {
            video.sortBy {
                it.bitrate
            }
        }

        return AVVTracks(audio, caption, video)
    }

    /**
     * Returns an initialized [AVVLanguageTrack], using the name and language tag associated with the exoTrack variable.
     *
     * Set as the selected track if exoTrack matches selectedTrack by both language name and
     * [AVVLanguageTrack.languageId].
     *
     * @param exoTrack the Exoplayer Format whose corresponding track object is to be constructed.
     * @param selectedTrack the Exoplayer Format currently selected.
     * @return a [AVVLanguageTrack] instance corresponding to the player format.
     */
    private fun buildLanguageTrackFromExoTrack(exoTrack: ExoTrack, selectedTrack: ExoTrack?): AVVLanguageTrack {
        val track = AVVLanguageTrack(exoTrack.languageName, exoTrack.languageId)
        // Both name and id must match. Tracks that share both values are all marked selected. A
        // null selectedTrack never matches, because languageName is a non-null String.
        if (selectedTrack?.languageName == exoTrack.languageName && selectedTrack?.languageId == exoTrack.languageId) {
            track.isSelected = true
        }
        return track
    }

    /**
     * Returns an initialized [AVVBitrateTrack], using the name taken from the config mapping for the exoTrack bitrate, along with the
     * exoTracks bitrate value and isSelected property if matching that of the selectedVideoTrack.
     *
     * @param exoTrack the Exoplayer Format whose corresponding track object is to be constructed.
     * @param selectedVideoTrack the Exoplayer Format currently selected.
     * @return a [AVVBitrateTrack] instance corresponding to the player format.
     */
    private fun buildVideoTrackFromExoTrack(exoTrack: ExoTrack, selectedVideoTrack: ExoTrack?): AVVBitrateTrack {
        val name = qualityConfig.getNameForBitRate(exoTrack.bitrate)
        val track = AVVBitrateTrack(name, exoTrack.bitrate, exoTrack.codecs, exoTrack.width, exoTrack.height, exoTrack.frameRate)
        // Matching uses only the bitrate, so every track with the selected bitrate is marked. A
        // null selectedVideoTrack never matches.
        if (exoTrack.bitrate == selectedVideoTrack?.bitrate) {
            track.isSelected = true
        }
        return track
    }

}
