/*
 * Turns an optional JSON captions object into AVVCaptions via its Builder, reading the enabled
 * flag, the type string and the language, label and url of each entry in the url array.
 */
package ag.sportradar.avvplayer.player.tracks.captions

import org.json.JSONObject

class CaptionsParser {

    /**
     * Parses the JSONObject to an [AVVCaptions] object
     * @see AVVCaptions
     */
    fun parse(jsonObject: JSONObject?): AVVCaptions {
        val builder = AVVCaptions.Builder()
        // With null input nothing is read, so the result is disabled, of UNKNOWN type and with no
        // captions.
        if(jsonObject != null) {
            builder.enabled(jsonObject.optBoolean("enabled"))
            builder.type(jsonObject.optString("type"))
            val captionsUrls = jsonObject.optJSONArray("url")
            captionsUrls?.apply {
                for(i in 0 until length()) {
                    val captionObject = captionsUrls.get(i) as JSONObject
                    val language = captionObject.optString("language")
                    val label = captionObject.optString("label")
                    val url = captionObject.optString("url")
                    builder.addCaption(language, label, url)
                }
            }
        }
        return builder.build()
    }

}
