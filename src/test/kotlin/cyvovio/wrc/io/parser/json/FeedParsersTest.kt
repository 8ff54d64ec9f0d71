/*
 * Fetches feed URLs from the app's loaded config over the loopback content server and checks that
 * each parser turns the response into the expected ids, titles, statuses and values. Each test
 * builds a URL from config.url, filling in a placeholder where needed. It fetches the body
 * synchronously through get and passes the text to the matching parser. loadConfig must fill
 * config before any test body runs. JUnit builds a fresh instance, and so a fresh Host, for each
 * test, and tearDown stops that Host afterwards.
 */
package cyvovio.wrc.io.parser.json

import ag.sportradar.avvplayer.config.AVVConfigUrl
import cyvovio.wrc.app
import cyvovio.wrc.await
import cyvovio.wrc.io.network.HttpManager
import cyvovio.wrc.io.network.RequestPackage
import cyvovio.wrc.io.pojo.Calendar
import cyvovio.wrc.io.pojo.Config
import cyvovio.wrc.io.pojo.News
import cyvovio.wrc.io.pojo.TeaserFeed
import cyvovio.wrc.io.pojo.Video
import cyvovio.wrc.io.pojo.VideoFeed
import cyvovio.wrc.io.pojo.VideoPage.VideoPageElement
import cyvovio.wrc.start.Host
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Robolectric supplies the Application whose app.configManager loads the config, so the parsers
 * run without a device.
 */
@RunWith(RobolectricTestRunner::class)
class FeedParsersTest {
    private val host = Host()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * lateinit because the value only arrives in loadConfig; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var config: Config

    @Before
    fun loadConfig() {
        // single() fails the setup unless exactly one config value was received.
        config = context.app.configManager.config().await().values().single()
    }

    @After
    fun tearDown() = host.stop()

    /**
     * Blocks until the response body arrives. With a postBody it sends a JSON POST; otherwise the
     * request keeps RequestPackage's default method.
     */
    private fun get(url: String, postBody: String? = null): String = HttpManager(RequestPackage(url).apply {
        if (postBody != null) {
            method = RequestPackage.Method.POST
            header["Content-Type"] = "application/json"
            body = postBody
        }
    }, context).get().blockingGet()

    @Test
    fun homeFeeds() {
        val teaserUrl = config.url("home_teaser").replace("###language##", config.languages.get().teaser.toString())
        // The empty anonymous subclass gives JsonParser a concrete instance for TeaserFeed, and
        // the ids must come back in feed order.
        assertEquals(listOf(9001, 9002, 9010), object : JsonParser<TeaserFeed>() {}.parse(get(teaserUrl), TeaserFeed::class)!!.itemIds())

        // single { it.active } fails unless exactly one calendar item is marked active.
        val riga = CalendarParser().parse(get(config.url("home_calendar")))!!.items!!.single { it.active }
        assertEquals(Calendar.Item.Status.Type.Pre, riga.status.type())
        assertEquals("2021-08-28", riga.start()?.toString("yyyy-MM-dd"))

        // The same results URL is filled with two event ids. 402 gives a finished final, checked
        // through its first entry's name and time, while 403 gives standings whose first value is
        // a points string.
        val final = WRXRallyDataParser(get(config.url("rally_results").replace("###eventid###", "402"))).parse()
        assertEquals(listOf("post", "F", "Johan Kristoffersson", "4:01.228"),
            listOf(final.status, final.stageData?.code, final.entries[0].name, final.entries[0].value))
        val standings = WRXRallyDataParser(get(config.url("rally_results").replace("###eventid###", "403"))).parse()
        assertEquals("54 PTS", standings.entries[0].value)

        val assets = EpgParser().parse(get(config.url("epg")))!!.assets()
        assertEquals(listOf(8001, 8002, 8003), assets.map { it.id })
        // startUnix is in seconds and start in millis, so dividing by 1000 (integer division drops
        // any sub-second part) checks that both describe the same instant.
        assets.forEach { assertEquals(it.startUnix, it.start.millis / 1000) }

        assertEquals(4, SponsorListParser().parse(get(config.url("sponsor_list")))!!.imageList!!.size)
        val daily = VideoParser().parse(get(config.url("home_daily_videos")))!!.data
        assertEquals(listOf(5001, 5006), daily.map { it.id })
    }

    @Test
    fun newsListIsFilteredAndPagedAsPosted() {
        val pageId = config.languages.get().news
        // The year and rubric filters travel in the POST body. total counts every match (2), while
        // items holds only the one item returned for this request.
        val reports = News.createRequestBody(pageId, 1, 1, year = "2021", rubric = listOf("3001"))
        val feed = NewsListParser().parse(get(config.url("news_list"), reports))!!
        assertEquals(2, feed.total)
        assertEquals(listOf(9001), feed.items!!.map { it.id })
        // A month-only filter with different paging arguments: total 3 and the single id 9003 show
        // the server applies both the filter and the paging.
        val august = NewsListParser().parse(get(config.url("news_list"), News.createRequestBody(pageId, 2, 2, month = "08")))!!
        assertEquals(listOf(3, 9003), listOf(august.total) + august.items!!.map { it.id })

        // This URL's placeholder is ###language###, and it is filled with the news page id.
        val filter = NewsFilterParser().parse(get(config.url("news_filter").replace("###language###", "$pageId")))!!.filter!!
        assertEquals(listOf("2021"), filter.years)
        assertEquals(listOf("06", "08"), filter.months)
        assertEquals(listOf("3001"), filter.rubrics!!.first()._pageIds)
    }

    @Test
    fun videoPagesConfigAndSearch() {
        val home = VideoPageParser(get(config.url("video_page_home"))).page()
        // The first header element is cast to the home opener, so a different element type fails
        // with ClassCastException.
        assertEquals(listOf(5001, 5006), (home.header.first() as VideoPageElement.VideoPageHomeOpener).teaser.map { it.id })
        assertEquals(listOf(11, 12), home.content.filterIsInstance<VideoPageElement.VideoPageVideoLane>().map { it.id })
        // One parser class serves the channel, lane and selection URLs; page(), videos() and
        // channels() choose which part of the response to read.
        val channel = VideoPageParser(get(config.url("video_page_channel").replace("###id###", "121714"))).page()
        assertEquals("Onboards", (channel.header.first() as VideoPageElement.VideoPageChannelOpener).headline)
        val lane = VideoPageParser(get(config.url("video_page_lane").replace("###id###", "12"))).videos()
        assertEquals(listOf("Höljes: the final", "Catalunya: full highlights"), lane.map { it.title })
        val channels = VideoPageParser(get(config.url("video_page_channel_selection"))).channels()!!.channels
        assertEquals(listOf(121713, 121714), channels.map { it.channelPageId })

        val videoUrl = config.url("video_config").replace("###videoid###", "5001")
        // The video config wraps the video in a data object, so org.json unwraps it before Gson
        // maps it to Video.
        val video = JsonParser.gson.fromJson(JSONObject(get(videoUrl)).optJSONObject("data")!!.toString(), Video::class.java)
        assertEquals("Höljes: the final", video.editorial?.translations?.get()?.title)
        assertEquals(listOf(5002, 5006), JsonParser.gson.fromJson(get("$videoUrl/related-content"), VideoFeed::class.java).data.map { it.id })
        // AVVConfigUrl fetches and converts the player-setting URL itself. The player's video id
        // followed by its end-screen ids must be 5001 and then the related-content ids.
        val player = AVVConfigUrl("$videoUrl/player-setting?autoplay=true").asPlayerConfig().blockingGet()
        assertEquals(listOf(5001, 5002, 5006), listOf(player.videoId) + player.endScreen.relatedVideos.map { it.id })

        // The search path is appended to the ott base URL rather than taken from a config key.
        val found = VideoParser().parse(get("${config.url("ott")}/api/v2/search/?language=en&q=kristoffersson"))!!.data
        assertEquals(listOf(5001, 5003), found.map { it.id })
    }
}
