/*
 * Wraps a raw date string together with its parsed Joda-Time value. Parsing runs at construction
 * and again whenever dateFormatPattern is reassigned. When the text does not match the pattern,
 * dateTime is null and printDate falls back to the raw string.
 */
package ag.sportradar.avvplayer.player.metadata

import ag.sportradar.avvplayer.config.AVVConfigItem
import ag.sportradar.avvplayer.util.print

import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class AVVDate(val rawDateString: String, pattern: String = AVV_DATE_PATTERN) : AVVConfigItem<AVVDate> {

    // region Lifecycle

    var dateTime: DateTime? = parseDate(rawDateString, pattern)

    // endregion



    // region Fields

    var dateFormatPattern: String = pattern
        set(value) {
            field = value
            // Re-parsing here keeps dateTime in step with the pattern it was read with.
            dateTime = parseDate(rawDateString, value)
        }

    // endregion



    // region Parse Helpers

    private fun parseDate(rawDateString: String, dateFormatPattern: String): DateTime? {
        return try {
            val formatter = DateTimeFormat.forPattern(dateFormatPattern)
            formatter.parseDateTime(rawDateString)
        } catch (e: Exception) {
            // Any failure, including an invalid pattern as well as non-matching text, yields null
            // rather than throwing.
            null
        }
    }



    fun printDate(outputPattern: String, locale: Locale = Locale.getDefault(), timeZone: String? = null): String {
        // With no parsed value, the raw string is returned unchanged, whatever the output pattern.
        return dateTime?.print(outputPattern, locale, timeZone) ?: rawDateString
    }

    // endregion



    companion object {
        /**
         * Expects a 'T' between date and time and a numeric zone offset such as +0100.
         */
        @JvmStatic
        val AVV_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ"
    }
}
