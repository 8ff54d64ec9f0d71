// Stand-in for the app's content server: the config and every feed the app reads (teaser, news list and filter,
// calendar, WRX rally results, flags, EPG, sponsors, video lists, video pages, the player's video config, related
// videos, search) and the reset-token request, which the InPlayer stand-in's accounts answer. It serves and filters
// the data files in stubs/contentserver on loopback; "###host###" in them becomes its own address, so the urlPool of
// config.json points every feed here. Images are plain placeholders: logos and flags (the .png paths) are logo.png,
// every other picture is photo.png.
// Started on its own (main, optional port), the app reaches it with -Dwrc.configUrl=<the config URL it prints>.
package cyvovio.wrc.contentserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sdk.inplayer.configuration.InPlayer
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.util.concurrent.ConcurrentLinkedQueue
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class ContentServer(private val dataDir: File = File("stubs/contentserver")) {

    private val server = MockWebServer()
    private val host get() = "${server.hostName}:${server.port}"

    val configUrl: String get() = server.url("/config.json").toString()
    val requestCount: Int get() = server.requestCount
    private val paths = ConcurrentLinkedQueue<String>()

    /** How many requests asked for a path that starts with [prefix]. */
    fun requestCount(prefix: String): Int = paths.count { it.startsWith(prefix) }

    fun start(port: Int = 0) = apply {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = respond(request)
        }
        server.start(InetAddress.getLoopbackAddress(), port)
    }

    fun shutdown() {
        try {
            server.shutdown()
        } catch (e: IOException) {
            // the app's loads that are still under way when a run ends keep its queue busy; their threads end with them
        }
    }

    private fun respond(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        paths.add(url.encodedPath)
        val path = url.pathSegments
        val id = path.getOrNull(1)
        return when (path[0]) {
            "config.json" -> json(data("config"))
            "teaser" -> json(data("teaser")[id])
            "news" -> json(if (id == "list") newsList(JsonParser.parseString(request.body.readUtf8()).asJsonObject) else newsFilter(path.getOrNull(2)))
            "calendar" -> json(data("calendar"))
            "results" -> json(data("results")[id])
            "epg" -> json(data("epg"))
            "sponsors" -> json(data("sponsors"))
            "videos" -> json(feed(videos().filter { v -> v["lists"].asJsonArray.any { it.asString == id } }))
            "video" -> video(id, path.getOrNull(2), url)
            "videopage" -> json(videoPage(id, path.getOrNull(2), url.queryParameter("language") ?: "en"))
            "ott" -> if (id == "api") json(search(url.queryParameter("q").orEmpty(), url.queryParameter("language") ?: "en")) else image(url)
            "flags", "images" -> image(url)
            "web" -> MockResponse().setHeader("Content-Type", "text/html")
                .setBody("<!DOCTYPE html><html><head><title>$id</title></head><body><h1>$id</h1></body></html>")
            "user" -> resetPassword(JsonParser.parseString(request.body.readUtf8()).asJsonObject["identity"].asString)
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun data(name: String): JsonObject =
        JsonParser.parseString(File(dataDir, "$name.json").readText().replace("###host###", host)).asJsonObject

    private fun json(body: JsonElement?): MockResponse =
        if (body == null || body.isJsonNull) MockResponse().setResponseCode(404)
        else MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())

    private fun image(url: HttpUrl) = MockResponse().setHeader("Content-Type", "image/png")
        .setBody(Buffer().write(File(dataDir, if (url.encodedPath.endsWith(".png")) "logo.png" else "photo.png").readBytes()))

    private fun array(elements: List<JsonElement>) = JsonArray().apply { elements.forEach { add(it) } }

    private fun feed(videos: List<JsonObject>) = JsonObject().apply { add("data", array(videos)) }

    private fun success(data: JsonElement?) = data?.let { JsonObject().apply { addProperty("success", true); add("data", it) } }

    // news list: the body's contelPageId and filter (year, month, rubric page ids), then its page and size
    private fun newsList(body: JsonObject): JsonObject {
        val filter = body.getAsJsonObject("filter")
        val year = filter["year"]?.asString
        val month = filter["month"]?.asString
        val rubric = filter["rubric"]?.asJsonArray?.map { it.asString }
        val items = newsItems(body["contelPageId"].asString).filter {
            val date = it["publishDate"].asString
            (year == null || date.startsWith("$year-")) && (month == null || date.substring(5, 7) == month) &&
                (rubric == null || it["rubricPageId"].asString in rubric)
        }
        val size = body["size"].asInt
        return JsonObject().apply {
            addProperty("total", items.size)
            add("items", array(items.drop((body["page"].asInt - 1) * size).take(size)))
        }
    }

    private fun newsFilter(pageId: String?): JsonObject {
        val dates = newsItems(pageId).map { it["publishDate"].asString }
        return JsonObject().apply {
            add("filter", JsonObject().apply {
                add("years", array(dates.map { it.substring(0, 4) }.distinct().sortedDescending().map { JsonPrimitive(it) }))
                add("months", array(dates.map { it.substring(5, 7) }.distinct().sorted().map { JsonPrimitive(it) }))
                add("rubrics", data("news").getAsJsonObject("rubrics")[pageId])
            })
        }
    }

    private fun newsItems(pageId: String?) = data("news")["items"].asJsonArray.map { it.asJsonObject }
        .filter { it["contelPageId"].asString == pageId }.sortedByDescending { it["publishDate"].asString }

    private fun videos() = data("videos")["videos"].asJsonArray.map { it.asJsonObject }

    private fun laneVideos(lane: Int) = videos().filter { v -> v["lanes"].asJsonArray.any { it.asInt == lane } }

    private fun text(video: JsonObject, language: String): JsonObject {
        val translations = video.getAsJsonObject("editorial").getAsJsonObject("translations")
        return (translations[language] ?: translations["en"]).asJsonObject
    }

    private fun imageUrl(video: JsonObject, size: String) =
        "http://$host/ott/image/$size/${video.getAsJsonObject("editorial").getAsJsonObject("image")["path"].asString}"

    private fun search(query: String, language: String) = feed(videos().filter {
        text(it, language).let { t -> "${t["title"].asString} ${t["description"].asString}".contains(query, ignoreCase = true) }
    })

    private fun video(id: String?, part: String?, url: HttpUrl): MockResponse {
        val video = videos().firstOrNull { it["id"].asString == id } ?: return json(null)
        val related = videos().filter { v -> v != video && v["lanes"].asJsonArray.any { it in video["lanes"].asJsonArray } }
        return when (part) {
            null -> json(success(video))
            "related-content" -> json(feed(related))
            "player-setting" -> json(data("player").apply {
                addProperty("videoid", video["id"].asInt)
                addProperty("isLivestream", video.getAsJsonObject("distributionType")["name"].asString == "live")
                addProperty("title", text(video, "en")["title"].asString)
                addProperty("image", imageUrl(video, "1920x/1080"))
                addProperty("streamUrl", "http://$host/stream/$id/master.m3u8")
                listOf("autoplay", "enableSeekForward", "enableSeekBehind").forEach { key ->
                    url.queryParameter(key)?.let { addProperty(key, it.toBoolean()) }
                }
                getAsJsonObject("endscreen").add("related", array(related.map {
                    JsonObject().apply {
                        add("id", it["id"])
                        add("title", text(it, "en")["title"])
                        add("startDate", it["startTime"])
                        addProperty("image", imageUrl(it, "400/225"))
                    }
                }))
            })
            else -> json(null)
        }
    }

    // the video pages' videos in the pages' own form
    private fun pageVideo(video: JsonObject, language: String) = JsonObject().apply {
        add("id", video["id"])
        add("title", text(video, language)["title"])
        add("config", JsonObject().apply {
            add("description", text(video, language)["description"])
            add("payment", video["payment"])
        })
        add("image", JsonObject().apply {
            listOf("1920x1080" to "1920x/1080", "800x450" to "800/450", "400x225" to "400/225").forEach { (key, size) ->
                addProperty(key, imageUrl(video, size))
            }
        })
        add("datetime", video["startTime"])
    }

    private fun videoPage(kind: String?, id: String?, language: String): JsonElement? {
        val pages = data("videopages")
        val channels = pages["channels"].asJsonArray.map { it.asJsonObject }
        return success(when (kind) {
            "home" -> pages["home"].asJsonObject.also { page ->
                (page["aufmacher"].asJsonArray + page["inhalt"].asJsonArray).map { it.asJsonObject }.filter { it.has("lane") }.forEach {
                    it.add("teaser", array(laneVideos(it["lane"].asInt).map { v -> pageVideo(v, language) }))
                }
            }
            "channel" -> channels.firstOrNull { it["channelPageId"].asString == id }?.get("page")
            "lane" -> array(laneVideos(id?.toIntOrNull() ?: -1).map { pageVideo(it, language) })
            "channels" -> JsonObject().apply {
                add("infoText", pages["infoText"])
                add("channels", array(channels.map { it.deepCopy().apply { remove("page") } }))
            }
            else -> null
        })
    }

    // the sign-in service (the InPlayer stand-in) mails a reset token to the address of a known identity
    private fun resetPassword(identity: String) = json(JsonObject().apply {
        val email = InPlayer.accounts.requestResetToken(identity)
        if (email != null) addProperty("email", email) else addProperty("error", "There is no account for $identity")
    })

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            println(ContentServer().start(args.firstOrNull()?.toInt() ?: 0).configUrl)
        }
    }
}
