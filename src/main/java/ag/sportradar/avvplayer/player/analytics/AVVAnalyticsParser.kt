/*
 * Turns a JSON array of handler objects into an AVVAnalytics keyed by each object's "handler"
 * field; a null array gives an empty result.
 */
package ag.sportradar.avvplayer.player.analytics

import org.json.JSONArray
import org.json.JSONObject

class AVVAnalyticsParser {
    fun parse(handlerArray: JSONArray?): AVVAnalytics {

        val builder = AVVAnalytics.Builder()
        handlerArray?.let { array ->
            for (i in 0 until array.length()) {
                // Entries that are not JSON objects are skipped.
                array.optJSONObject(i)?.let { handler: JSONObject ->
                    val handlerName = handler.optString("handler")
                    builder.addHandler(handlerName, handler)
                }
            }
        }

        // enabled is never set here, so the result starts disabled until a caller sets its public
        // enabled flag.
        return builder.build()
    }
}
