/*
 * Builds an AVVQuality from the root JSON's optional "quality" object; without it the Builder
 * defaults stand: disabled, no labels and no bitrate limit.
 */
package ag.sportradar.avvplayer.player.tracks.quality

import org.json.JSONObject

class AVVQualityParser {
    fun parseQuality(rootJson: JSONObject) : AVVQuality {
        val qualityJson = rootJson.optJSONObject("quality")
        val builder = AVVQuality.Builder()

        qualityJson?.apply {
            if (has("enabled")) {
                builder.enabled(qualityJson.optBoolean("enabled"))
            }

            // Bitrates in the JSON are read as kbps, so a maxBitrate of 1500 becomes 1500000 bps.
            if (has("maxBitrate")) {
                builder.maxBitrate(qualityJson.optInt("maxBitrate"), BitrateUnit.KBPS)
            }

            //Parse quality list
            val qualityListJson = qualityJson.optJSONArray("labels")
            qualityListJson?.apply {
                for (i in 0 until length()) {
                    val dataJson = getJSONObject(i)
                    val label = dataJson.optString("label", "default")
                    // Entries without a bitrate are skipped, and a missing label becomes
                    // "default".
                    if (dataJson.has("bitrate")) {
                        builder.addQualityLabel(label, dataJson.optInt("bitrate"), BitrateUnit.KBPS)
                    }
                }
            }
        }
        return builder.build()
    }
}
