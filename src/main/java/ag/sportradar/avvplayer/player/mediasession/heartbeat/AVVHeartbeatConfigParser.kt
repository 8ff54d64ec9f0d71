/*
 * Reads the "heartbeat" object of a config JSON into an AVVHeartbeat through its Builder, copying
 * only keys that are present so that absent ones keep the builder defaults. No ticket key is read,
 * so the result is always in the DEFAULT flow.
 */
package ag.sportradar.avvplayer.player.mediasession.heartbeat

import org.json.JSONObject

class AVVHeartbeatConfigParser {
    val enabled: String = "enabled"
    val time: String = "time"
    val url: String = "url"
    val initializeUrl: String = "initializeUrl"

    // Parsed keys:
    // "heartbeat" :
    // {
    //   "enabled" : false,
    //   "time" : 300,
    //   "url" : "...",
    //   "initializeUrl" : "..."
    // }

    fun parse(rootJson: JSONObject): AVVHeartbeat {
        // A missing or non-object value gives null, which yields a disabled heartbeat with a 60000
        // ms interval and default requests.
        val heartbeat = rootJson.optJSONObject("heartbeat")
        val builder = AVVHeartbeat.Builder()
        if (heartbeat != null) {
            if (heartbeat.has(enabled)) {
                builder.enabled(heartbeat.optBoolean(enabled))
            }
            if (heartbeat.has(time)) {
                // Taken as seconds; a non-numeric value becomes 0 through optLong, which gives a
                // zero interval.
                builder.time(heartbeat.optLong(time))
            }
            if (heartbeat.has(url)) {
                builder.validationPath(heartbeat.optString(url))
            }
            if (heartbeat.has(initializeUrl)) {
                builder.initializePath(heartbeat.optString(initializeUrl))
            }
        }

        return builder.build()
    }
}
