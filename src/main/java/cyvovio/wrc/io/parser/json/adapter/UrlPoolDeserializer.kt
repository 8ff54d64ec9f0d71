/*
 * Gson deserializer that builds a UrlPool with the same keys as the source object, turning each
 * value into a language-to-string map. parseItem keeps only the string fields of objects that have
 * an "en" key, wraps a bare string as an "en" entry, and returns null for anything else, which
 * deserialize skips.
 */
package cyvovio.wrc.io.parser.json.adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException

import java.lang.reflect.Type
import java.util.HashMap

import cyvovio.wrc.io.pojo.UrlPool

/**
 * Json data is untyped anything between : urls and {}  uncertain content may be something like,
 *
 * category : { "en" : ""  }
 * as well as driver : ""
 */
internal class UrlPoolDeserializer : JsonDeserializer<UrlPool> {

    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): UrlPool {
        val urlPool = UrlPool()
        // A null or non-object input yields an empty UrlPool instead of an error.
        if (null != json && json.isJsonObject) {
            val jsonObject = json.asJsonObject
            for (key in jsonObject.keySet()) {
                val jsonElement = jsonObject.get(key)
                val value = parseItem(jsonElement) ?: continue
                urlPool[key] = value
            }
        }
        return urlPool
    }

    private fun parseItem(json: JsonElement): Map<String, String>? {
        // For example, {"en":"a","fr":"b","n":3} gives {en=a, fr=b}, dropping the number. An
        // object without "en" is dropped as a whole.
        if (json.isJsonObject && json.asJsonObject.has("en")) {
            val map = HashMap<String, String>()
            for (key in json.asJsonObject.keySet()) {
                val jsonElement = json.asJsonObject[key]
                if (jsonElement.isJsonPrimitive && jsonElement.asJsonPrimitive.isString) {
                    map[key] = jsonElement.asString
                }
            }
            return map
        } else if (json.isJsonPrimitive && json.asJsonPrimitive.isString) {
            val stringValue = json.asString
            return HashMap<String, String>().apply { this["en"] = stringValue }
        }
        return null
    }

}
