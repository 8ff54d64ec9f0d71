/*
 * Turns a player config JSON object into AVVPlaybackOptions. "isLivestream" picks the stream type
 * and with it the builder's default position. Autoplay, a VOD start time and the optional
 * "trackProgress" block are then applied on top, and a missing key falls back to the opt defaults.
 */
package ag.sportradar.avvplayer.player.playbackoptions

import ag.sportradar.avvplayer.player.mediasession.AVVStreamType
import ag.sportradar.avvplayer.util.optBooleanCompat
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class AVVPlaybackOptionsConfigParser {

    fun parse(rootJson: JSONObject): AVVPlaybackOptions {
        val streamType = if (rootJson.optBoolean("isLivestream")) AVVStreamType.LIVE else AVVStreamType.VOD
        val builder = AVVPlaybackOptions.Builder(streamType)

        builder.autoPlay(rootJson.optBoolean("autoplay"))

        if (streamType == AVVStreamType.VOD) {
            // A missing, zero or negative desiredStartTime ends up as fromStart through absolute,
            // while 90 becomes 90000 ms.
            val desiredStartTime = rootJson.optInt("desiredStartTime", 0).toLong()
            builder.playPosition(PlayPosition.absolute(desiredStartTime, TimeUnit.SECONDS))
        }

        val trackProgressJson = rootJson.optJSONObject("trackProgress")
        if (trackProgressJson != null) {
            builder.trackProgressEnabled(trackProgressJson.optBoolean("enabled"))
            // The resume choice is offered only when autoResume does not read true.
            builder.resumeOptionSelectionEnabled(!trackProgressJson.optBooleanCompat("autoResume"))
            val dateString = trackProgressJson.optString("streamStartDateTime")

            if (streamType == AVVStreamType.LIVE) {
                builder.liveStreamStartDate(dateString)
            }
        }

        return builder.build()
    }
}
