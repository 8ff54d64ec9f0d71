/*
 * Reads one related video from a JSON object, setting only keys that are present so absent ones
 * keep the Builder defaults.
 */
package ag.sportradar.avvplayer.player.endscreen.relatedvideo

import org.json.JSONObject

class AVVRelatedVideoConfigParser {
    private val id = "id"
    private val title = "title"
    private val startDate = "startDate"
    private val image = "image"

    fun parse(rootJson: JSONObject): AVVRelatedVideo {
        val builder = AVVRelatedVideo.Builder()

        // getInt and getString throw JSONException if a present key holds an unconvertible value;
        // configLink is not read here.
        if (rootJson.has(id)) {
            builder.id(rootJson.getInt(id))
        }
        if (rootJson.has(title)) {
            builder.title(rootJson.getString(title))
        }
        if (rootJson.has(startDate)) {
            builder.startDate(rootJson.getString(startDate))
        }
        if (rootJson.has(image)) {
            builder.image(rootJson.getString(image))
        }
        return builder.build()
    }
}
