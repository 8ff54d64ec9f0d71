/*
 * Picks the result class from the "status" field: "pre" parses as Standings, "live" or "post" as
 * Results, and any other value or a missing field gives null. Input that is not a JSON object
 * throws.
 */
package cyvovio.wrc.io.parser.json

import cyvovio.wrc.io.pojo.WRCRally
import org.json.JSONObject

class WRCRallyDataParser(val data: String) : JsonParser<WRCRally.Data>() {
    fun parse(): WRCRally.Data? {
        return  when (JSONObject(data).optString("status")) {
            "pre" ->  super.parse(data, WRCRally.Standings::class)
            "live", "post" -> super.parse(data, WRCRally.Results::class)
            else -> null
        }
    }
}
