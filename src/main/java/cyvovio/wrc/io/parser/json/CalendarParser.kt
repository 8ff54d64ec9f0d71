/*
 * Parses JSON into Calendar with the shared Gson, returning null when the JSON is malformed.
 */
package cyvovio.wrc.io.parser.json

import cyvovio.wrc.io.pojo.Calendar

class CalendarParser: JsonParser<Calendar>() {
    fun parse(data: String): Calendar? {
        return super.parse(data, Calendar::class)
    }
}
