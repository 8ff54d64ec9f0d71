/*
 * Base class for the typed JSON parsers. One shared Gson, with adapters for DateTime, UrlPool and
 * Int, converts strings to T and T back to JSON. parse catches Gson's syntax errors, prints them
 * and returns null.
 */
package cyvovio.wrc.io.parser.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import kotlin.reflect.KClass
import cyvovio.wrc.io.parser.json.adapter.DateTimeTypeAdapter
import cyvovio.wrc.io.parser.json.adapter.IntegerTypeAdapter
import cyvovio.wrc.io.parser.json.adapter.UrlPoolDeserializer
import cyvovio.wrc.io.pojo.UrlPool
import org.joda.time.DateTime

abstract class JsonParser<T : Any> {

    companion object {
        /**
         * Built once in the companion, so every subclass uses the same adapters.
         */
        val gson: Gson =
            GsonBuilder()
                .registerTypeAdapter(DateTime::class.java, DateTimeTypeAdapter())
                .registerTypeAdapter(UrlPool::class.java, UrlPoolDeserializer())
                .registerTypeAdapter(Int::class.java, IntegerTypeAdapter())
                .create()
    }

    open fun parse(data: String, classT: KClass<out T>): T? {
        return try {
            gson.fromJson(data, classT.java)
        } catch (e : JsonSyntaxException)
        {
            e.printStackTrace()
            null
        }
    }

    fun toJson(src: T): String = gson.toJson(src)
}
