/*
 * Tests loading, caching and URL lookup of the app's config against a local Host server. The
 * config manager writes each good answer to config.json in the files directory and answers a new
 * manager's first request from that file. Bad bodies and server errors fail the Single and leave
 * no file. Tests point the manager elsewhere through the wrc.configUrl system property, and await
 * drives the main looper until the result arrives.
 */
package cyvovio.wrc.config

import cyvovio.wrc.app
import cyvovio.wrc.await
import cyvovio.wrc.io.parser.json.ConfigParser
import cyvovio.wrc.io.pojo.Bomb
import cyvovio.wrc.start.Host
import java.io.File
import java.net.URL
import java.util.Locale
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConfigManagerTest {
    private val host = Host()
    private val server = host.server
    private val app = RuntimeEnvironment.getApplication().app
    private val cache = File(app.filesDir, "config.json")
    private val locale = Locale.getDefault()

    @After
    fun tearDown() {
        host.stop()
        // The locale is restored because the last test changes the process-wide default.
        Locale.setDefault(locale)
    }

    @Test
    fun loadsCachesReusesAndRefreshesTheConfig() {
        val loaded = app.configManager.config().await().values().single()
        // home_calendar resolves to the server's calendar path, next to config.json.
        assertEquals(server.configUrl.replace("config.json", "calendar"), loaded.url("home_calendar"))
        assertTrue(cache.exists())

        // a new start answers from the cache without a request; a forced load replaces it
        cache.writeText(ConfigParser().toJson(loaded.copy(bomb = Bomb(active = true, minVersionCode = 99))))
        val requests = server.requestCount
        val manager = ConfigManager(app)
        // A fresh manager reads the edited cache, and the unchanged request count shows it made no
        // request.
        assertEquals(true, manager.config().await().values().single().bomb?.active)
        assertEquals(requests, server.requestCount)
        assertEquals(false, manager.config(force = true).await().values().single().bomb?.active)
        // The forced load rewrites the cache, and the start time survives the JSON round trip to
        // the millisecond.
        val cached = ConfigParser().parse(cache.readText())!!
        assertEquals(false, cached.bomb?.active)
        assertEquals(loaded.videos!!.getValue("wrc_plus_teaser").startTime!!.millis,
            cached.videos!!.getValue("wrc_plus_teaser").startTime!!.millis)
    }

    @Test
    fun aBodyThatIsNotJsonIsAnError() {
        System.setProperty("wrc.configUrl", server.configUrl.replace("config.json", "web/terms"))

        assertEquals(1, app.configManager.config().await().errorCount())
        assertFalse(cache.exists())
    }

    @Test
    fun aServerErrorIsAnErrorWhateverItsBody() {
        val failing = MockWebServer()
        // The body is a valid config, so only the 503 status makes this load fail.
        failing.enqueue(MockResponse().setResponseCode(503).setBody(URL(server.configUrl).readText()))
        System.setProperty("wrc.configUrl", failing.url("/config.json").toString())

        assertEquals(1, app.configManager.config().await().errorCount())
        assertFalse(cache.exists())
        failing.shutdown()
    }

    @Test
    fun urlTakesTheDeviceLanguageOrEnglish() {
        val config = app.configManager.config().await().values().single()

        Locale.setDefault(Locale.FRENCH)
        // The locale is read at each url call, not at load. French has its own terms page but no
        // about page, so about falls back to the English path.
        assertTrue(config.url("terms").endsWith("/web/conditions"))
        assertTrue(config.url("about").endsWith("/web/about"))
        assertTrue(config.url("live_timing").endsWith("/web/live-timing?language=fr"))
        Locale.setDefault(Locale.GERMAN)
        assertTrue(config.url("terms").endsWith("/web/terms"))
        assertTrue(config.url("live_timing").endsWith("/web/live-timing?language=en"))
        assertEquals("", config.url("unknown"))
    }
}
