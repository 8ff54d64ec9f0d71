/*
 * Turns a JSON stream-access response into an AVVStreamAccess. The top-level status, message and
 * code are read with fallbacks, then the optional nested "data" object supplies the stream-access
 * URL list, the stream URL and the DRM token. A Data object is always attached, even when "data"
 * is missing.
 */
package ag.sportradar.avvplayer.streamurlproviding.impl.streamaccess

import ag.sportradar.avvplayer.task.parser.AVVParser
import org.json.JSONArray
import org.json.JSONObject

internal class AVVStreamAccessParser: AVVParser<AVVStreamAccess> {

    override fun parse(input: String): AVVStreamAccess {
        val json = JSONObject(input)
        val streamAccess = AVVStreamAccess()
        with(streamAccess) {
            // A missing status defaults to "error", which the provider then reports as a load
            // failure.
            status = json.optString("status", "error")
            message = json.optString("message", "")
            code = json.optInt("code", 0)
        }

        // getData yields null when "data" is absent or not an object, and the safe calls then
        // leave all three fields null.
        with(getData(json)) {
            val data = AVVStreamAccess.Data()
            data.streamAccess = parseStringList(this?.opt("stream-access"))
            data.stream = parseStream(this?.optString("stream"))
            // The has() check makes an absent token null rather than the empty string optString
            // would give.
            data.drmToken = this?.let { if (it.has("drmToken")) it.optString("drmToken") else null}
            streamAccess.data = data
        }

        return streamAccess
    }

    private fun parseStream(json: String?): String? {
        if(json == null) return null
        return if(json.startsWith("{") && json.endsWith("}")) {
            JSONObject(json).optString("dash").takeIf {it.isNotEmpty()}
        } else {
            json
        }
    }

    private fun getData(json: JSONObject): JSONObject? {
        return json.opt("data") as? JSONObject
    }

    private fun parseStringList(json: Any?): List<String>? {
        // A single string is accepted and wrapped as a one-element list.
        if(json is String) {
            return listOf(json)
        }
        val jsonArray = json as? JSONArray ?: return null
        val list: MutableList<String> = mutableListOf()
        for (i in 0 until jsonArray.length()) {
            // Each element must be a string, or this cast throws.
            val item = jsonArray[i] as String
            list.add(item);
        }
        return list
    }
}
