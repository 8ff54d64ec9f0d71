/*
 * Loads Chromecast credentials as an RxJava Single whose requests run synchronously on the
 * subscribing thread. When heartbeat is enabled with the DEFAULT type, a heartbeat init request
 * runs first and its ticket is written into the credentials POST body. The credentials response is
 * then reduced to its "data" string and emitted. Both emit helpers check disposal first, so only
 * the first terminal event reaches the subscriber.
 */
package ag.sportradar.avvplayer.player.chromecast.credentials

import ag.sportradar.avvplayer.player.chromecast.Chromecast
import ag.sportradar.avvplayer.player.error.AVVError
import ag.sportradar.avvplayer.player.mediasession.heartbeat.AVVHeartbeat
import ag.sportradar.avvplayer.player.mediasession.heartbeat.AVVHeartbeatResponseParser
import ag.sportradar.avvplayer.player.mediasession.heartbeat.HeartbeatType
import ag.sportradar.avvplayer.task.http.AVVHttpRequest
import ag.sportradar.avvplayer.task.http.AVVHttpResponse
import ag.sportradar.avvplayer.task.http.AVVPostRequestData
import ag.sportradar.avvplayer.task.http.AVVRequestDef
import ag.sportradar.avvplayer.task.parser.AVVParser
import ag.sportradar.avvplayer.util.AVVLog
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.io.IOException
import org.json.JSONObject

internal class CastCredentialsManager(
    heartbeatConfig: AVVHeartbeat,
    chromecastConfig: Chromecast,
) {
    private val tag = "CastCredentialsManager"
    private val heartbeatInitRequest = heartbeatConfig.initializeRequest
    private val castCredentialsRequest = chromecastConfig.credentialsRequest
    /**
     * Any other heartbeat type, or a disabled heartbeat, skips the ticket request entirely.
     */
    private val shouldFetchHeartbeatTicket = heartbeatConfig.enabled && heartbeatConfig.type == HeartbeatType.DEFAULT
    /**
     * A missing "data" key yields an empty string, but a body that is not valid JSON makes the
     * JSONObject constructor throw.
     */
    val parser = object : AVVParser<String> {
        override fun parse(input: String): String {
            return JSONObject(input).optString("data", "")
        }
    }

    fun start(): Single<String> {
        return Single.create { emitter ->
            if (castCredentialsRequest == null) {
                emitSuccess(emitter, "")
            } else {
                if (shouldFetchHeartbeatTicket && heartbeatInitRequest != null) {
                    val httpResponse = loadRequest(heartbeatInitRequest, emitter)
                    val heartbeatResponse = httpResponse?.parseBody(AVVHeartbeatResponseParser())
                    // The ticket is added only for an OK status with non-empty data; otherwise
                    // credentials load without it.
                    if (httpResponse?.isStatusOk() == true && heartbeatResponse?.data?.isNotEmpty() == true) {
                        addTokenToCredentialsRequest(heartbeatResponse.data)
                    }
                }
                // If either load throws IOException, loadRequest has already emitted an error,
                // which disposes the emitter, so the emitSuccess below becomes a no-op.
                val httpResponse = loadRequest(castCredentialsRequest, emitter)
                // A non-OK response is still parsed and emitted as a success.
                val body = httpResponse?.parseBody(parser) ?: ""
                emitSuccess(emitter, body)
            }
        }
    }

    // Adds the heartbeat ticket to the POST body of the credentials request.
    private fun addTokenToCredentialsRequest(ticket: String) {
        (castCredentialsRequest?.requestData as? AVVPostRequestData)?.run {
            // Only MULTIPART and JSON bodies receive the ticket; other body types and non-POST
            // request data are left as they are.
            if (bodyType == AVVPostRequestData.BodyType.MULTIPART) {
                editMultiPartPostBody(object : AVVPostRequestData.EditMultiPartBodyCallback {
                    override fun edit(postParams: MutableMap<String, String>): MutableMap<String, String> {
                        postParams["ticket"] = ticket
                        return postParams
                    }
                })
            } else if (bodyType == AVVPostRequestData.BodyType.JSON) {
                editJSONPostBody(object : AVVPostRequestData.EditJsonBodyCallback {
                    override fun edit(postBody: JSONObject): String {
                        postBody.put("ticket", ticket)
                        return postBody.toString()
                    }
                })
            }
        }
    }

    /**
     * Returns the response whatever its status, logging non-OK ones at error level; only an
     * IOException becomes a ChromecastCredentialsNotLoaded error and a null result.
     */
    private fun loadRequest(requestDef: AVVRequestDef, emitter: SingleEmitter<String>): AVVHttpResponse? {
        val request = AVVHttpRequest(requestDef)
        AVVLog.d(tag, request.toString())
        try {
            val response = request.load()
            if (response.isStatusOk()) {
                AVVLog.d(tag, response.toString())
            } else {
                AVVLog.e(tag, response.toString())
            }
            return response
        } catch (e: IOException) {
            emitError(emitter, AVVError.create(AVVError.Type.ChromecastCredentialsNotLoaded))
            return null
        }
    }

    private fun isDisposed(emitter: SingleEmitter<String>): Boolean {
        return emitter.isDisposed
    }

    private fun emitSuccess(emitter: SingleEmitter<String>, token: String) {
        if (!isDisposed(emitter)) {
            emitter.onSuccess(token)
        }
    }

    private fun emitError(emitter: SingleEmitter<String>, error: AVVError) {
        if (!isDisposed(emitter)) {
            emitter.onError(error)
        }
    }
}
