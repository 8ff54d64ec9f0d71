package ag.sportradar.avvplayer.player.chromecast.connection

import ag.sportradar.avvplayer.task.parser.AVVParser
import ag.sportradar.avvplayer.util.AVVLog

import org.json.JSONObject

private const val tag: String = "AVVCastConnection"

/**
 * Parses error channel JSON and returns the error code, or -1 if it is missing or invalid.
 */
class ErrorChannelParser : AVVParser<Int> {

    override fun parse(input: String): Int {
        var errorCode = -1
        try {
            AVVLog.d(tag, input)
            // A missing or non-numeric code gives -1. Malformed JSON goes to the catch block,
            // which also leaves -1.
            errorCode = JSONObject(input).optInt("code", -1)
        } catch (e: Throwable) {
            AVVLog.e(tag, "${e.message} while parsing Error Data JSON! \n$input")
            e.printStackTrace()
        }
        return errorCode
    }
}
