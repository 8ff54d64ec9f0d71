package ag.sportradar.avvplayer.player.watermark

import org.json.JSONObject

class AVVWatermarkConfigParser {

    /**
     * Parses a JSON configuration for the watermark view.
     *
     * @param jsonObject
     *      the JSON to be parsed
     * @return the [AVVWaterMark]
     */
    fun parse(jsonObject: JSONObject?): AVVWaterMark {
        val watermarkBuilder = AVVWaterMark.Builder()
        // A null object or a missing "watermark" key yields the Builder defaults. Missing fields
        // inside become false, an empty URL and BottomRight.
        val watermark = jsonObject?.optJSONObject("watermark")?.let { json ->
            watermarkBuilder
                .enabled(json.optBoolean("enabled"))
                .imageUrl(json.optString("url"))
                .position(AVVWaterMark.Position.fromString(json.optString("position")))
                .build()
        }
        return watermark ?: watermarkBuilder.build()
    }

}
