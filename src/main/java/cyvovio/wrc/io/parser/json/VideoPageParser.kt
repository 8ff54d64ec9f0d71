/*
 * Turns a video page response, held as a JSON string, into page models. org.json checks the
 * envelope, and a plain Gson without JsonParser's adapters maps each payload. Each public method
 * parses data again and needs "success" to be true and "data" to be the right kind: an object for
 * page and channels, an array for videos. Otherwise it returns an empty result or null. A
 * top-level string that is not a JSON object makes the JSONObject constructor throw out of the
 * call.
 */
package cyvovio.wrc.io.parser.json

import com.google.gson.Gson
import kotlin.reflect.KClass
import cyvovio.wrc.io.pojo.VideoPage
import cyvovio.wrc.io.pojo.VideoPage.VideoPageElement
import cyvovio.wrc.io.pojo.VideoPage.VideoPageElement.VideoPageChannelNavigation
import cyvovio.wrc.io.pojo.VideoPage.VideoPageElement.VideoPageChannelOpener
import cyvovio.wrc.io.pojo.VideoPage.VideoPageElement.VideoPageChannelSelection
import cyvovio.wrc.io.pojo.VideoPage.VideoPageElement.VideoPageHomeOpener
import cyvovio.wrc.io.pojo.VideoPage.VideoPageElement.VideoPageSearch
import cyvovio.wrc.io.pojo.VideoPage.VideoPageElement.VideoPageVideoLane
import org.json.JSONArray
import org.json.JSONObject

class VideoPageParser(val data : String) {


    /**
     * parseElement matches the constant names exactly against the JSON "identifier" values, so
     * renaming a constant stops that element type from being recognised. Each constant names the
     * class that Gson fills.
     */
    private enum class VideoPageElementType (val parseClass : KClass<out VideoPageElement>){
        WrcSpOTTVideoHomeAufmacher(VideoPageHomeOpener::class),
        WrcSpOTTVideoChannelAuswahl(VideoPageChannelSelection::class),
        WrcSpOTTVideoChannelAufmacher(VideoPageChannelOpener::class),
        WrcSpOTTSearch(VideoPageSearch::class),
        WrcSpOTTVideoLane(VideoPageVideoLane::class),
        NavigationContel(VideoPageChannelNavigation::class)

    }

    fun page() : VideoPage {
        val pageContend = ArrayList<VideoPageElement>()
        val navigationContend = ArrayList<VideoPageElement>()
        val masterJson = JSONObject(data)
        // optBoolean gives false when "success" is missing, so the page comes back with both lists
        // empty.
        val success = masterJson.optBoolean("success")
        val dataObject = masterJson.optJSONObject("data")
        if (success && dataObject != null) {
            //parse page content of json
            val aufmacherData = dataObject.optJSONArray("aufmacher") ?: JSONArray()
            val contentData = dataObject.optJSONArray("inhalt") ?: JSONArray()

            // "aufmacher" entries fill the first VideoPage list and "inhalt" entries fill the
            // second. Each list keeps the order of its JSON array.
            pageContend.addAll(parseElements(aufmacherData))
            navigationContend.addAll(parseElements(contentData))
        }
        return VideoPage(pageContend, navigationContend)
    }

    fun  videos() : List<VideoPage.VideoPageVideo>{
        val masterJson = JSONObject(data)
        val success = masterJson.optBoolean("success")
        val dataArray = masterJson.optJSONArray("data")
        val videos = ArrayList<VideoPage.VideoPageVideo>()
        if (success && dataArray != null) {
            for (i in 0 until dataArray.length())
            {
                // getJSONObject sits outside the try, so an entry that is not an object throws out
                // of videos(). Only Gson failures are skipped item by item.
                val videoJson = dataArray.getJSONObject(i)
                try {
                    val video = Gson().fromJson(videoJson.toString(), VideoPage.VideoPageVideo::class.java)
                    video?.let { videos.add(it) }
                }
                catch (e : Exception)
                {
                    e.printStackTrace()
                }
            }
        }

        return videos
    }

    fun channels() : VideoPage.VideoPageChannelsData? {
        val masterJson = JSONObject(data)
        val success = masterJson.optBoolean("success")
        val dataObject =  masterJson.optJSONObject("data")
        return if(success && dataObject != null)
            // Gson maps the whole data object at once, and its exceptions are not caught here.
            Gson().fromJson(dataObject.toString(), VideoPage.VideoPageChannelsData::class.java)
        else
            null
    }

    private fun parseElements(json: JSONArray): List<VideoPageElement> {
        val elements = ArrayList<VideoPageElement>()
        for (i in 0 until json.length()) {
            // An entry that is not a JSON object throws here and aborts the whole page() call.
            val jsonObject = json.getJSONObject(i)
            parseElement(jsonObject)?.let { elements.add(it) }
        }
        return elements
    }
    private fun parseElement(json: JSONObject): VideoPageElement? {
        val identifier = json.optString("identifier")
        // For example, identifier "WrcSpOTTSearch" selects VideoPageSearch. A missing or unknown
        // identifier matches no constant, so the element is dropped.
        val elementType = VideoPageElementType.values().firstOrNull { it.name == identifier } ?: return null

        return try {
            // A Gson failure returns null, so parseElements skips that element and the rest of the
            // page still loads.
            Gson().fromJson(json.toString(), elementType.parseClass.java)
        } catch (ex: Exception) {
            null
        }



    }

}
