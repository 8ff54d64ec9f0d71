/*
 * Turns a JSON string from the cast message channel into an AVVCastMediaProgress, or null when the
 * message is unusable. parse reads the top-level "type", "currentTime", "details" and "controls"
 * fields, then branches on "vod" or "live" to build the progress. Private extension helpers
 * convert second values to milliseconds and read the distribution type, scheduled date and control
 * flags. Any exception is swallowed and yields null, as do unknown types, a missing "details"
 * object or a non-positive VOD duration.
 */
package ag.sportradar.avvplayer.player.chromecast.connection

import ag.sportradar.avvplayer.player.mediasession.AVVStreamType
import ag.sportradar.avvplayer.player.metadata.AVVDate
import ag.sportradar.avvplayer.task.parser.AVVParser
import ag.sportradar.avvplayer.util.convertSecondsToMilliseconds
import ag.sportradar.avvplayer.util.optFloat

import org.json.JSONObject

/**
 * Parses message channel JSON and returns media progress data if valid.
 */
class MessageChannelParser : AVVParser<AVVCastMediaProgress?> {

    override fun parse(input: String): AVVCastMediaProgress? {
        try {
            val json = JSONObject(input)
            // getString throws when "type" is absent, which lands in the catch and returns null.
            val type = json.getString("type")
            // A missing "currentTime" reads as 0.
            val currentTime = json.getMillisecondsFromJson("currentTime")
            // Declared var so the live branch can swap in the nested "liveSeekableRange" object.
            var details = json.optJSONObject("details") ?: return null
            val date = details.parseDate()
            // optJSONObject gives null when "controls" is absent, and the nullable receiver then
            // yields default controls.
            val controls = json.optJSONObject("controls").parseCastControls()

            if (type == "vod") {
                val streamType = AVVStreamType.VOD
                val distributionType = details.parseDistributionType(streamType)
                val duration = details.getMillisecondsFromJson("duration")
                // A missing "duration" reads as 0, so a VOD message without it is rejected.
                if (duration <= 0) {
                    return null
                }
                return AVVCastMediaProgress(
                    duration = duration,
                    currentPosition = currentTime,
                    isBreak = false,
                    liveWindowStart = 0,
                    liveWindowEnd = 0,
                    streamType = streamType,
                    distributionType = distributionType,
                    scheduledFor = date,
                    castControls = controls,
                )
            } else if (type == "live") {
                val streamType = AVVStreamType.LIVE
                val distributionType = details.parseDistributionType(streamType)
                // Window bounds come from "liveSeekableRange" when present, otherwise straight
                // from "details".
                if (details.has("liveSeekableRange")) {
                    details = details.getJSONObject("liveSeekableRange")
                }
                val liveWindowStart = details.getMillisecondsFromJson("start")
                val liveWindowEnd = details.getMillisecondsFromJson("end")
                // Both values are relative to the window start. For example, start 100000, end
                // 400000 and currentTime 350000 ms give duration 300000 and position 250000.
                val duration = liveWindowEnd - liveWindowStart
                val position = currentTime - liveWindowStart
                return AVVCastMediaProgress(
                    duration = duration,
                    currentPosition = position,
                    isBreak = false,
                    liveWindowStart = liveWindowStart,
                    liveWindowEnd = liveWindowEnd,
                    streamType = streamType,
                    distributionType = distributionType,
                    scheduledFor = date,
                    castControls = controls,
                )
            }
        } catch (e: Throwable) {
        }
        // Reached for any type other than "vod" or "live" and after any caught exception.
        return null
    }

    private fun JSONObject?.parseCastControls(): CastControls {
        if (this == null) return CastControls()
        // The fallbacks match the CastControls defaults. The slider flag is read from the key
        // "isProgressSliderEnabled".
        return CastControls(
            seekBackButtonEnabled = optBoolean("seekBackButtonEnabled", true),
            seekForwardButtonEnabled = optBoolean("seekForwardButtonEnabled", true),
            seekButtonSeconds = optInt("seekButtonSeconds", 20),
            progressSliderEnabled = optBoolean("isProgressSliderEnabled", true),
            timeLabelsEnabled = optBoolean("timeLabelsEnabled", true),
        )
    }

    private fun JSONObject.getMillisecondsFromJson(name: String): Long {
        val seconds = optFloat(name, 0F)
        return seconds.convertSecondsToMilliseconds()
    }

    private fun JSONObject.parseDistributionType(fallback: AVVStreamType): AVVStreamType {
        // A present but unrecognised value, for which fromString returns null, also falls back.
        return if (has("distributionType")) {
            val type = optString("distributionType")
            AVVStreamType.fromString(type) ?: fallback
        } else fallback
    }

    private fun JSONObject.parseDate(): AVVDate? {
        // The raw "scheduled" string goes to AVVDate unchecked.
        return if (has("scheduled")) {
            val date = optString("scheduled")
            AVVDate(date)
        } else null
    }
}
