/*
 * Builds ExoPlayer track data by hand and runs it through two filtering steps. ExoTrackFilter
 * turns the selections and mapped track info into a pair, and AVVTrackFilter narrows that pair
 * into AVVTracks of bitrate, audio and subtitle choices, using the config's quality and captions
 * settings. The config caps bitrate at 2000 and names two levels: SD at 600 and HD at 2000.
 */
package ag.sportradar.avvplayer.player.tracks

import ag.sportradar.avvplayer.config.AVVConfigParser
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.FixedTrackSelection
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackFilterTest {
    private val config = AVVConfigParser().parse(
        """{"videoid": 1, "quality": {"enabled": true, "maxBitrate": 2000,
               "labels": [{"label": "SD", "bitrate": 600}, {"label": "HD", "bitrate": 2000}]},
           "captions": {"enabled": true, "type": "vtt", "url": []}}"""
    )

    private fun video(bitrate: Int) = Format.Builder().setSampleMimeType("video/avc").setAverageBitrate(bitrate).build()
    private fun track(mimeType: String, language: String, label: String) =
        TrackGroup(Format.Builder().setSampleMimeType(mimeType).setLanguage(language).setLabel(label).build())

    /** The renderers' tracks as ExoPlayer maps them (its constructor is package-private). */
    private fun mapped(vararg renderers: Pair<Int, TrackGroupArray>): MappedTrackInfo =
        MappedTrackInfo::class.java.declaredConstructors.single().run {
            isAccessible = true
            // Each pair gives one renderer its track type and groups. The remaining arguments are
            // placeholder names, zeroed flags and empty arrays sized to the renderer count, with
            // no unmapped groups.
            newInstance(Array(renderers.size) { "renderer$it" }, renderers.map { it.first }.toIntArray(),
                renderers.map { it.second }.toTypedArray(), IntArray(renderers.size),
                Array(renderers.size) { arrayOf<IntArray>() }, TrackGroupArray.EMPTY) as MappedTrackInfo
        }

    private fun filter(selections: TrackSelectionArray, info: MappedTrackInfo): AVVTracks =
        ExoTrackFilter(selections, info).filter().let { AVVTrackFilter(config.quality, config.captions).filter(it.first, it.second) }

    @Test
    fun filtersTheStreamsTracksIntoSelectableTracks() {
        // The bitrates are given out of order so that sorting shows. The 3 000 000 track is above
        // the cap, while the other two are kept.
        val videos = TrackGroup(video(3_000_000), video(500_000), video(1_500_000))
        val english = track("audio/mp4a-latm", "en", "English")
        val german = track("audio/mp4a-latm", "de", "Deutsch")
        val subtitles = track("text/vtt", "en", "English CC")
        val info = mapped(C.TRACK_TYPE_VIDEO to TrackGroupArray(videos), C.TRACK_TYPE_AUDIO to TrackGroupArray(english, german),
            C.TRACK_TYPE_TEXT to TrackGroupArray(subtitles))

        // Video index 2 is the 1 500 000 track, and index 0 is the only track in the German group.
        val tracks = filter(TrackSelectionArray(FixedTrackSelection(videos, 2), FixedTrackSelection(german, 0)), info)

        // above the configured maximum bitrate is left out; the rest sorted, named by the config's labels
        assertEquals(listOf(500_000, 1_500_000), tracks.bitrateTracks.map { it.bitrate })
        assertEquals(listOf("SD", "HD"), tracks.bitrateTracks.map { it.name })
        // After sorting, the selected 1 500 000 track comes second, hence false then true.
        assertEquals(listOf(false, true), tracks.bitrateTracks.map { it.isSelected })
        assertEquals(listOf("English", "Deutsch"), tracks.audioTracks.map { it.name })
        // Selection is matched by group: German was selected, so the second audio entry is marked.
        assertTrue(tracks.audioTracks[1].isSelected)
        // subtitles start with "Off", selected while no text track is
        assertEquals(listOf("Off", "English CC"), tracks.subtitleTracks.map { it.name })
        assertTrue(tracks.subtitleTracks[0].isSelected)

        // an audio-only stream: one audio track offers no choice, and there is no video to choose from
        val audioOnly = filter(TrackSelectionArray(FixedTrackSelection(english, 0)),
            mapped(C.TRACK_TYPE_VIDEO to TrackGroupArray.EMPTY, C.TRACK_TYPE_AUDIO to TrackGroupArray(english)))
        // Equality with a default AVVTracks means every list is empty, subtitles included, since
        // no text renderer is mapped here.
        assertEquals(AVVTracks(), audioOnly)
    }
}
