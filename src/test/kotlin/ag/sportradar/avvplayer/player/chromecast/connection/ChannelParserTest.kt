/*
 * Tests the cast channel parsers. MessageChannelParser turns the receiver's JSON, in seconds, into
 * progress in milliseconds, with live values taken relative to the seekable window. It returns
 * null for a zero duration or text that is not JSON. ErrorChannelParser returns the code, or -1
 * when the text is not JSON.
 */
package ag.sportradar.avvplayer.player.chromecast.connection

import ag.sportradar.avvplayer.player.mediasession.AVVStreamType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChannelParserTest {

    @Test
    fun parsesTheReceiversProgressAndErrorMessages() {
        val vod = MessageChannelParser().parse(
            """{"type": "vod", "currentTime": 12.5, "details": {"duration": 600, "distributionType": "live"},
               "controls": {"seekForwardButtonEnabled": false, "seekButtonSeconds": 10}}"""
        )!!
        assertEquals(600_000, vod.duration)
        // 600 seconds become 600_000 ms, and 12.5 seconds become 12_500 ms.
        assertEquals(12_500, vod.currentPosition)
        assertEquals(AVVStreamType.VOD, vod.streamType)
        // The stream type comes from "type" and the distribution type from details, independently.
        assertEquals(AVVStreamType.LIVE, vod.distributionType)
        assertFalse(vod.castControls.seekForwardButtonEnabled)
        assertEquals(10, vod.castControls.seekButtonSeconds)

        // a live window: duration and position are relative to its start
        val live = MessageChannelParser().parse(
            """{"type": "live", "currentTime": 1090, "details": {"liveSeekableRange": {"start": 1000, "end": 1100}}}"""
        )!!
        // The window runs from 1000 to 1100, giving a duration of 100 s (100_000 ms), a position
        // of 1090 − 1000 = 90 s (90_000 ms) and a window start of 1_000_000 ms.
        assertEquals(100_000, live.duration)
        assertEquals(90_000, live.currentPosition)
        assertEquals(1_000_000, live.liveWindowStart)

        assertNull(MessageChannelParser().parse("""{"type": "vod", "currentTime": 1, "details": {"duration": 0}}"""))
        assertNull(MessageChannelParser().parse("not json"))
        assertEquals(1, ErrorChannelParser().parse("""{"code": 1}"""))
        // Text that is not JSON gives an error code of -1.
        assertEquals(-1, ErrorChannelParser().parse("<html/>"))
    }
}
