/*
 * Describes where playback should begin as a type plus a long value, built through companion
 * factories and turned into a JSON string and back through toSettings and fromSettings. absolute
 * converts any time unit to milliseconds and turns non-positive values into the start, and
 * fakeLive derives an offset from a stream start date. LIVE and UNSET positions carry the UNSET
 * value. Equality and hashing compare type and value, so positions made by separate factory calls
 * are equal when both fields match.
 */
package ag.sportradar.avvplayer.player.playbackoptions

import ag.sportradar.avvplayer.player.metadata.AVVDate
import ag.sportradar.avvplayer.util.isJson
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class PlayPosition private constructor(val type: PlayPositionType, val value: Long) {
    companion object {

        /**
         * Represents a value that has not been initialized.
         */
        const val UNSET: Long = -1L

        private const val TYPE = "type"
        private const val VALUE = "value"

        /**
         * Instead of null, PlayPosition indicating that the position has not been set (initialized).
         */
        fun unset() = PlayPosition(PlayPositionType.UNSET, UNSET)

        /**
         * Throws IllegalArgumentException for non-JSON input or an unknown type name, and
         * JSONException when either key is missing.
         */
        fun fromSettings(settings: String): PlayPosition {
            if (!settings.isJson()) {
                throw IllegalArgumentException("settings need to be a json")
            }

            val jsonObject = JSONObject(settings)
            val type = PlayPositionType.valueOf(jsonObject.getString(TYPE))
            val value = jsonObject.getLong(VALUE)
            return PlayPosition(type, value)
        }

        fun unix(value: Long) =
            PlayPosition(PlayPositionType.UNIX_TIMESTAMP_MS, value)

        /**
         * absolute(0, SECONDS) gives fromStart, while absolute(5, SECONDS) gives 5000 ms.
         */
        fun absolute(value: Long, timeUnit: TimeUnit): PlayPosition =
            if (value > 0) {
                PlayPosition(PlayPositionType.ABSOLUTE_POSITION_MS, TimeUnit.MILLISECONDS.convert(value, timeUnit))
            } else {
                fromStart()
            }

        fun fakeLive(streamStartDate: AVVDate?, currentMillis: Long, fallbackPosition: PlayPosition): PlayPosition {
            val startDateTime = streamStartDate?.dateTime
            return if (startDateTime != null) {
                // With currentMillis 1,000,000 and a start at 940,000, this gives 60,000 ms into
                // the stream. A start in the future gives a negative offset and falls back.
                val timestamp = currentMillis - startDateTime.millis
                if (timestamp >= 0) {
                    absolute(timestamp, TimeUnit.MILLISECONDS)
                } else {
                    fallbackPosition
                }
            } else {
                fallbackPosition
            }
        }

        fun live() = PlayPosition(PlayPositionType.LIVE, UNSET)

        fun fromStart() = PlayPosition(PlayPositionType.ABSOLUTE_POSITION_MS, 0)
    }

    /**
     * The type is stored by its enum name, so renaming a PlayPositionType constant makes stored
     * settings fail in fromSettings.
     */
    fun toSettings() = JSONObject().apply {
        put(TYPE, this@PlayPosition.type.name)
        put(VALUE, this@PlayPosition.value)
    }.toString()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PlayPosition

        if (type != other.type) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + value.hashCode()
        return result
    }

}
