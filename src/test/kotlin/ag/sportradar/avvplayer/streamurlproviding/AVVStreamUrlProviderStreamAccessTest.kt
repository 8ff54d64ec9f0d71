/*
 * Feeds the stream access provider canned answers from a mock server and checks the stream URL,
 * DRM token and error codes it produces. provide queues the bodies in order and points the
 * provider's streamAccessUrlDash entry at the server. The first body therefore answers the initial
 * request, and the next one answers any token link the provider follows. errorCode returns the
 * internal code of the AVVError that fails the call.
 */
package ag.sportradar.avvplayer.streamurlproviding

import ag.sportradar.avvplayer.config.AVVConfigParser
import ag.sportradar.avvplayer.player.error.AVVError
import ag.sportradar.avvplayer.streamurlproviding.impl.streamaccess.AVVStreamUrlProviderStreamAccess
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AVVStreamUrlProviderStreamAccessTest {
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    private fun provide(vararg bodies: String): AVVStreamUrlProviderResult {
        bodies.forEach { server.enqueue(MockResponse().setBody(it)) }
        val data = hashMapOf<String, Any>("streamAccessUrlDash" to server.url("/sal").toString())
        return AVVStreamUrlProviderStreamAccess().streamUrl(data).blockingGet()
    }

    private fun errorCode(vararg bodies: String): Int =
        (runCatching { provide(*bodies) }.exceptionOrNull() as AVVError).internalErrorCode

    private fun token(status: Int) =
        """<token auth="exp=1~hmac=ab" url="https://cdn.test/live.m3u8" status="$status" statustext="s" comment="c"/>"""

    @Test
    fun turnsTheJsonAnswerIntoTheStreamUrlAndItsDrmToken() {
        // The stream field is itself a JSON string, and the dash URL is read from inside it.
        val result = provide("""{"status": "success", "data": {"stream": "{\"dash\":\"https://cdn.test/v.mpd\"}", "drmToken": "drm1"}}""")

        assertEquals("https://cdn.test/v.mpd", result.getStreamUrl(AVVStreamUrlProviderResult.Type.Main))
        assertEquals("drm1", result.drmToken)
        assertEquals("POST", server.takeRequest().method)
    }

    @Test
    fun followsTheStreamAccessLinkToTheAkamaiToken() {
        val tokenUrl = server.url("/token").toString()

        val result = provide("""{"status": "success", "data": {"stream-access": ["$tokenUrl"]}}""", token(0))

        // The token's url gets its auth value appended as the hdnea query parameter.
        assertEquals("https://cdn.test/live.m3u8?hdnea=exp=1~hmac=ab", result.getStreamUrl(AVVStreamUrlProviderResult.Type.Main))
        server.takeRequest()
        assertEquals("/token", server.takeRequest().path)
    }

    @Test
    fun takesASingleStreamAccessLinkGivenAsAString() {
        // a token without its optional statustext and comment
        val result = provide("""{"status": "success", "data": {"stream-access": "${server.url("/token")}"}}""",
            """<token auth="exp=1~hmac=ab" url="https://cdn.test/live.m3u8" status="0"/>""")

        assertEquals("https://cdn.test/live.m3u8?hdnea=exp=1~hmac=ab", result.getStreamUrl(AVVStreamUrlProviderResult.Type.Main))
    }

    @Test
    fun aLiveStreamUrlGetsItsDvrWindowAndKeepsTheEscapesOfItsQuery() {
        // dvrSeconds 120 becomes the dw parameter, appended after the existing query, and the
        // query's percent escapes pass through undecoded.
        val config = AVVConfigParser().parse("""{"videoid": 1, "isLivestream": true}""").apply { dvr.dvrSeconds = 120 }

        assertEquals("https://cdn.test/live.m3u8?hdnea=exp%3D1~hmac%3Dab%2Fcd&dw=120",
            StreamUrlAdaptation("https://cdn.test/live.m3u8?hdnea=exp%3D1~hmac%3Dab%2Fcd").adaptTo(config))
    }

    @Test
    fun mapsEachErrorToItsCode() {
        // An error status and a missing status both give 200, an empty stream gives 210, and a
        // stream that is not a URL gives 230.
        assertEquals(200, errorCode("""{"status": "error", "message": "no rights", "code": 7}"""))
        assertEquals(200, errorCode("""{"data": {"stream": "https://cdn.test/v.m3u8"}}"""))
        assertEquals(210, errorCode("""{"status": "success", "data": {"stream": ""}}"""))
        assertEquals(230, errorCode("""{"status": "success", "data": {"stream": "not a url"}}"""))
        // A token body answers the initial request directly, so its status is mapped without a
        // JSON step. Note that -5 maps to 308, outside the pattern of the others.
        mapOf(-1 to 301, -2 to 302, -3 to 303, -4 to 304, -6 to 306, -5 to 308).forEach { (status, code) ->
            assertEquals(code, errorCode(token(status)))
        }
        // An HTML answer gets the same code as token status -2.
        assertEquals(302, errorCode("<HTML><body>denied</body></HTML>"))
    }
}
