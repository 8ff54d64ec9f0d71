/*
 * Reads a JSON body into a StreamStatus, treating missing isLive or isDelivered as false, so an
 * empty object gives PRE; text that is not a JSON object makes the JSONObject constructor throw.
 */
package ag.sportradar.avvplayer.player.metadata

import ag.sportradar.avvplayer.task.parser.AVVParser

import org.json.JSONObject

class AVVStreamStatusParser : AVVParser<StreamStatus> {

    // region Parser<StreamStatus>

    override fun parse(input: String): StreamStatus {
        JSONObject(input).run {
            return StreamStatus.get(
                    this.optBoolean("isLive"),
                    this.optBoolean("isDelivered")
            )
        }
    }

    // endregion
}
