/*
 * A Gson adapter that turns JSON strings into Joda DateTime values and back, with JSON null kept
 * as null in both directions.
 */
package cyvovio.wrc.io.parser.json.adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import java.io.IOException

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * Reads the feeds' dates: ISO 8601, or the backend's "yyyy-MM-dd HH:mm:ss".
 * Writes ISO 8601, which the config cache reads back.
 */
class DateTimeTypeAdapter : TypeAdapter<DateTime?>() {

    private val backendFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")

    @Throws(IOException::class)
    override fun write(jsonWriter: JsonWriter, dateTime: DateTime?) {
        if (dateTime == null) {
            jsonWriter.nullValue()
            return
        }
        // DateTime.toString() gives ISO 8601 with milliseconds and offset, which read() accepts on
        // its first parse.
        jsonWriter.value(dateTime.toString())
    }

    @Throws(IOException::class)
    override fun read(jsonReader: JsonReader): DateTime? {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull()
            return null
        }
        val stringValue = jsonReader.nextString()
        return try {
            DateTime.parse(stringValue)
        } catch (e: IllegalArgumentException) {
            // Only strings the ISO parse rejects reach this, for example "2020-05-01 14:30:00",
            // read in the default time zone; a string that neither format matches throws
            // IllegalArgumentException out of read().
            DateTime.parse(stringValue, backendFormat)
        }
    }
}
