/*
 * Tests AVVConfigUrl against a local MockWebServer: a config body is fetched with GET and parsed
 * into a player config, and a body that is not JSON makes the load fail with a JSONException.
 */
package ag.sportradar.avvplayer.config

import ag.sportradar.avvplayer.player.mediasession.AVVStreamType
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AVVConfigUrlTest {
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun loadsAndParsesTheConfigFromItsUrl() {
        server.enqueue(MockResponse().setBody(
            """{"videoid": 4711, "isLivestream": true, "title": "Hell RX",
               "streamUrl": "https://cdn.test/4711.m3u8",
               "skin": {"colors": {"background": "#abc", "label": "rgba(255, 0, 0, 0.5)"}},
               "endscreen": {"enabled": true, "related": [{"id": 815, "title": "Next", "image": ""}]}}"""))
        val url = server.url("/video/4711/player-setting").toString()

        val config = AVVConfigUrl(url).asPlayerConfig().blockingGet()

        assertEquals(4711, config.videoId)
        assertEquals(AVVStreamType.LIVE, config.streamMetaData.streamType)
        assertEquals("Hell RX", config.streamMetaData.title)
        // The three-digit "#abc" is widened to "#FFAABBCC": each digit is doubled and alpha is set
        // to FF.
        assertEquals("#FFAABBCC", config.skin.colors.background.hexColorString)
        // An alpha of 0.5 is 127.5 of 255, which comes out as 127, hex 7F.
        assertEquals("#7FFF0000", config.skin.colors.label.hexColorString)
        // Chromecast's config URL is the URL the config itself was loaded from.
        assertEquals(url, config.casting.chromecast.configUrl)
        // The related video's id 815 becomes a config link on the same server, in the same path
        // form as the loaded URL.
        assertEquals(server.url("/video/815/player-setting").toString(), config.endScreen.relatedVideos[0].configLink)
        assertEquals("GET", server.takeRequest().method)
    }

    @Test
    fun failsOnABodyThatIsNotAConfig() {
        server.enqueue(MockResponse().setBody("<html>Not found</html>"))

        // materialize turns the failure into a notification, so blockingGet returns the error
        // instead of throwing it.
        val error = AVVConfigUrl(server.url("/missing").toString()).asPlayerConfig().materialize().blockingGet().error

        assertTrue(error is JSONException)
    }
}
