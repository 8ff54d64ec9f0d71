/*
 * Turns a heartbeat reply body into an AVVHeartbeatResponse and does not throw on bad input: text
 * that is not a JSON object is parsed as an empty object. A status key takes precedence, and its
 * message, data and code are copied with empty or zero defaults; otherwise a boolean success key
 * maps to status "success" or "error"; otherwise the status is "error".
 */
package ag.sportradar.avvplayer.player.mediasession.heartbeat

import ag.sportradar.avvplayer.task.parser.AVVParser

import org.json.JSONException
import org.json.JSONObject

class AVVHeartbeatResponseParser : AVVParser<AVVHeartbeatResponse> {
    override fun parse(input: String): AVVHeartbeatResponse {
        val json = try {
            JSONObject(input)
        } catch (e: JSONException) {
            JSONObject()
        }

        val status = JsonKeys.STATUS_ERROR_VALUE
        if (json.has(JsonKeys.STATUS_PARAM)) {
            val statusValue = json.optString(JsonKeys.STATUS_PARAM, JsonKeys.STATUS_ERROR_VALUE)
            val message = json.optString(JsonKeys.MESSAGE_PARAM, "")
            val data = json.optString(JsonKeys.DATA_PARAM, "")
            val code = json.optInt(JsonKeys.CODE_PARAM, 0)

            return AVVHeartbeatResponse(statusValue, message, data, code)
        } else if (json.has(JsonKeys.SUCCESS_PARAM)) {
            // Responses with only a boolean "success" flag are mapped to a status string
            val success = json.optBoolean(JsonKeys.SUCCESS_PARAM)
            val statusValue = if (success) JsonKeys.STATUS_SUCCESS_VALUE else status
            return AVVHeartbeatResponse(statusValue, "", "", 0)
        }

        // Reached for invalid JSON and for objects with neither key, e.g. {"ok":1} yields status
        // "error" with empty fields and code 0.
        return AVVHeartbeatResponse(status, "", "", 0)
    }

    private object JsonKeys {
        const val SUCCESS_PARAM = "success"
        const val STATUS_PARAM = "status"
        const val STATUS_ERROR_VALUE = "error"
        const val STATUS_SUCCESS_VALUE = "success"
        const val MESSAGE_PARAM = "message"
        const val DATA_PARAM = "data"
        const val CODE_PARAM = "code"
    }
}
