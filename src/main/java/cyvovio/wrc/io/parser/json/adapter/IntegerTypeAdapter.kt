/*
 * Gson adapter that writes numbers unchanged and reads a JSON value as an Int, with JSON null read
 * back as null.
 */
package cyvovio.wrc.io.parser.json.adapter

import com.google.gson.JsonSyntaxException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import java.io.IOException

class IntegerTypeAdapter : TypeAdapter<Number?>() {

    @Throws(IOException::class)
    override fun write(jsonWriter: JsonWriter, number: Number?) {
        if (number == null) {
            jsonWriter.nullValue()
            return
        }
        jsonWriter.value(number)
    }

    // If integer is empty string, replace it with zero
    @Throws(IOException::class)
    override fun read(jsonReader: JsonReader): Number? {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull()
            return null
        }
        return try {
            // nextString accepts both quoted strings and numeric tokens, so "12" and 12 both give
            // 12. A fraction such as 1.5 fails toInt and is rethrown as a JsonSyntaxException.
            val stringValue = jsonReader.nextString()
            if ("" == stringValue) 0 else stringValue.toInt()
        } catch (e: NumberFormatException) {
            throw JsonSyntaxException(e)
        }
    }
}
