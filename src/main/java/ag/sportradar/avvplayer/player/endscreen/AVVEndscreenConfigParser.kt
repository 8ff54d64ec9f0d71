/*
 * Turns a player config JSON root into an AVVEndscreen by copying each key it finds under the
 * endscreen object into a builder. Absent keys keep the builder defaults. For example,
 * {"endscreen":{"countdownTime":5}} gives a disabled end screen with a 5 second countdown,
 * template 1 and no related videos. A root without endscreen returns the defaults unchanged.
 */
package ag.sportradar.avvplayer.player.endscreen

import ag.sportradar.avvplayer.player.endscreen.relatedvideo.AVVRelatedVideoConfigParser

import org.json.JSONObject

class AVVEndscreenConfigParser {

    private val endScreen = "endscreen"
    private val enabled = "enabled"
    private val countdown = "countdown"
    private val countdownTime = "countdownTime"
    private val template = "template"
    private val related = "related"

    fun parse(rootJson: JSONObject): AVVEndscreen {
        val builder = AVVEndscreen.Builder()

        // parse to config values if possible
        if (rootJson.has(endScreen)) {
            // getJSONObject throws a JSONException when endscreen is present but not an object.
            rootJson.getJSONObject(endScreen).also { endScreenJson ->
                if (endScreenJson.has(enabled)) {
                    // getBoolean accepts a boolean or the strings "true" and "false"; any other
                    // value throws a JSONException rather than keeping the default.
                    builder.enabled(endScreenJson.getBoolean(enabled))
                }
                if (endScreenJson.has(countdown)) {
                    builder.countdown(endScreenJson.getBoolean(countdown))
                }
                if (endScreenJson.has(countdownTime)) {
                    builder.countdownSeconds(endScreenJson.getInt(countdownTime))
                }
                if (endScreenJson.has(template)) {
                    builder.template(endScreenJson.getInt(template))
                }

                // optJSONArray yields null when related is missing or not an array, so the whole
                // list is then skipped.
                endScreenJson.optJSONArray(related)?.also { relatedArray ->
                    if (relatedArray.length() > 0) {
                        // Entries that are not JSON objects are skipped silently, and each object
                        // gets its own parser instance.
                        for (i in 0 until relatedArray.length()) {
                            (relatedArray[i] as? JSONObject)?.also { relatedJson ->
                                builder.addRelatedVideo(AVVRelatedVideoConfigParser().parse(relatedJson))
                            }
                        }
                    }
                }
            }
        }

        return builder.build()
    }
}
