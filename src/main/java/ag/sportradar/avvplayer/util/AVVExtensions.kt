package ag.sportradar.avvplayer.util

import java.math.BigDecimal
import java.util.Formatter
import java.util.Locale
import java.util.Random

import kotlin.math.abs

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Checks whether a given String is a valid JSON formatted Object
 *
 * @return Whether the string could be parsed to a JSONObject
 */
internal fun String.isJson(): Boolean =
    try {
        // Only the first character chooses the parser, so leading whitespace returns false without
        // parsing.
        when {
            startsWith("{") -> {
                // Built only to validate; the parsed object is discarded.
                JSONObject(this)
                true
            }
            startsWith("[") -> {
                JSONArray(this)
                true
            }
            else -> false
        }
    } catch (e: JSONException) {
        // Invalid JSON after a matching first character also yields false.
        false
    }

/**
 * Retrieves a float from a json object. There is a fallback value in the case when the entry can't be parsed
 *
 * @param name The name of the entry
 * @param fallback The fallback value of it was not found
 *
 * @return The float value stored in the json or the fallback
 */
fun JSONObject.optFloat(name: String, fallback: Float): Float =
    optString(name).ifNotEmpty()?.toFloatOrNull() ?: fallback

/**
 * Retrieves a boolean from a json. It checks for all possible options: "true", "1"
 *
 * @param name The name of the entry
 *
 * @return The boolean value stored in the json or FALSE, if NULL
 */
fun JSONObject.optBooleanCompat(name: String): Boolean =
    optString(name).run {
        // Only the exact strings "true" and "1" count as true. A missing key gives an empty string
        // and so false, as do "TRUE" and "yes".
        when {
            equals("true") -> true
            equals("1") -> true
            else -> false
        }
    }

/**
 * Parses a [String]. That means that this input string is formatted with a given input pattern.
 * Then it formats the already parsed [String] to a new one that's defined by print settings.
 *
 * @param inputPattern    The pattern that describes how this string is build
 * @param outputPattern   The pattern in which the returned string shall be build in
 * @param locale          The locale with which the [DateTime] is added to the [DateTimeFormatter]
 * @param outputDateTimeZone The timezone in which the [DateTime] is added to the [DateTimeFormatter]
 *
 * @return The given [String] as a formatted [DateTime]
 * @throws IllegalArgumentException when the parsed [String] doesn't match the define [inputPattern]
 */
fun String.formatDate(
    inputPattern: String,
    outputPattern: String,
    locale: Locale,
    outputDateTimeZone: DateTimeZone
): String =
    DateTimeFormat
        .forPattern(inputPattern)
        .withLocale(locale)
        .parseDateTime(this)
        .toString(DateTimeFormat
                      .forPattern(outputPattern)
                      .withZone(outputDateTimeZone))

/**
 * If the length of the [String] is higher than 0, it's returned, if not NULL.
 *
 * @return This [String] or NULL, if empty
 */
fun String.ifNotEmpty(): String? =
    if (length > 0) this else null

/**
 * Calculates a human readable duration from a [Long].
 *
 * @return Human readable duration (h:mm:ss, or mm:ss below one hour)
 */
fun Long.fromMillisToReadableDuration(): String {
    val stringBuilder = StringBuilder()
    // The Formatter appends into stringBuilder, and its toString() returns that builder's text.
    // Digits follow the default locale.
    val formatter = Formatter(stringBuilder, Locale.getDefault())

    val isNegative = this < 0L
    val absoluteValue = abs(this)
    // Long.MAX_VALUE prints as "00:00", which also keeps the + 500 below from overflowing.
    val absoluteValueWithoutMaxLong = if (absoluteValue == Long.MAX_VALUE) 0L else absoluteValue

    // Rounds to the nearest second: 1_499 ms -> 1 s, 1_500 ms -> 2 s.
    val durationSeconds = (absoluteValueWithoutMaxLong + 500) / 1000
    // Example: 3_725_000 ms -> 3725 s -> 1 h, 2 min, 5 s -> "1:02:05".
    val seconds = BigDecimal(durationSeconds).remainder(BigDecimal(60)).toLong()
    val minutes = BigDecimal(durationSeconds / 60).remainder(BigDecimal(60)).toLong()
    // Hours are not wrapped into days: 90_000 s prints as "25:00:00".
    val hours = durationSeconds / 3600

    stringBuilder.setLength(0)
    val readableDuration = if (hours > 0) {
        formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
    } else {
        // Below one hour the minutes are zero-padded: 65_000 ms -> "01:05".
        formatter.format("%02d:%02d", minutes, seconds).toString()
    }

    // The sign is added after formatting: -65_000 ms -> "-01:05".
    return if (isNegative) "-$readableDuration" else readableDuration
}

/**
 * Calls [nextInt] with the difference between the minimum and maximum. So e.g. when we want to have a number
 * between 1 and 5 exclusive, it would use "nextInt" with "5 - 1" and add "1" to it
 *
 * @param lowerInclusive The minimum number that shall at least be returned
 * @param upperExclusive The maximum, exclusive border that must not be reached
 *
 * @return A number between upperExclusive and downInclusive
 */
fun Random.nextIntInRange(
    lowerInclusive: Int,
    upperExclusive: Int
): Int =
    lowerInclusive + nextInt(upperExclusive - lowerInclusive)

/**
 * Multiplies [nextFloat] with the difference between the minimum and maximum and adds the minimum to it.
 * So e.g. for a number between 150 and 1_760_000 exclusive, it would multiply "nextFloat" with "1_760_000 - 150"
 * and add "150" to it
 *
 * @param lowerInclusive The minimum number that shall at least be returned
 * @param upperExclusive The maximum, exclusive border that must not be reached
 *
 * @return A number between upperExclusive and downInclusive
 */
fun Random.nextLongInRange(
    lowerInclusive: Long,
    upperExclusive: Long
): Long =
    (lowerInclusive + nextFloat() * (upperExclusive - lowerInclusive)).toLong()

/**
 * timeZone is a zone ID such as "UTC". DateTimeZone.forID throws IllegalArgumentException for an
 * unknown ID.
 */
fun DateTime.print(outputPattern: String,
                   locale: Locale = Locale.getDefault(),
                   timeZone: String? = null): String =
    DateTimeFormat.forPattern(outputPattern)
        .withLocale(locale)
        .withZone(DateTimeZone.forID(timeZone)) // default zone if timeZone is null
        .print(this)

/**
 * The fraction of a millisecond is cut off toward zero: 1.5f -> 1500, 0.0019f -> 1.
 */
fun Float.convertSecondsToMilliseconds(): Long =
    (this * 1_000).toLong()
