/*
 * Sends a heartbeat cancel request with the ticket in its POST body and reports the result as an
 * Observable. The constructor hands the body an edit that sets a "ticket" field. start() then
 * loads the request synchronously on the subscribing thread and emits true on success or an
 * AVVError otherwise.
 */
package ag.sportradar.avvplayer.player.mediasession.heartbeat.process

import ag.sportradar.avvplayer.player.error.AVVError
import ag.sportradar.avvplayer.player.mediasession.heartbeat.AVVHeartbeatResponseParser
import ag.sportradar.avvplayer.task.http.AVVHttpRequest
import ag.sportradar.avvplayer.task.http.AVVPostRequestData
import ag.sportradar.avvplayer.task.http.AVVRequestDef

import io.reactivex.Observable

import org.json.JSONObject

class HeartbeatCancel(val request: AVVRequestDef, ticket: String) {
	/**
	 * Only POST request data is edited. Any other requestData leaves the request as given.
	 */
	init {
		(request.requestData as? AVVPostRequestData)?.let { data ->
			when (data.bodyType) {
				AVVPostRequestData.BodyType.MULTIPART -> {
					data.editMultiPartPostBody(object : AVVPostRequestData.EditMultiPartBodyCallback {
						override fun edit(postParams: MutableMap<String, String>): MutableMap<String, String> {
							postParams["ticket"] = ticket
							return postParams
						}
					})
				}
				AVVPostRequestData.BodyType.JSON -> {
					data.editJSONPostBody(object : AVVPostRequestData.EditJsonBodyCallback {
						override fun edit(postBody: JSONObject): String {
							postBody.put("ticket", ticket)
							return postBody.toString()
						}
					})
				}
			}
		}
	}

	fun start(): Observable<Boolean> {
		return Observable.create { emitter ->
			val response = 	AVVHttpRequest(request)
				.load()
			val body = response.parseBody(AVVHeartbeatResponseParser())

			if (!emitter.isDisposed) {
				// Both checks must pass. An OK status with a body that is null or not successful
				// still errors, using message "" and code -1 when the body is null.
				if (response.isStatusOk() && body?.success() == true) {
					emitter.onNext(true)
				} else {
					emitter.onError(AVVError.create(AVVError.Type.HeartbeatValidationError, body?.message ?: "", body?.code ?: -1))
				}
				emitter.onComplete()
			}
		}
	}
}
