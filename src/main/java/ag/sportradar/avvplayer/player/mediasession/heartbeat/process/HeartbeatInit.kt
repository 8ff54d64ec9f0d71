/*
 * Runs the heartbeat init request and emits the non-empty data field of its parsed response as a
 * String, then completes. start() loads through loadRequest, which logs the request and response
 * and turns an IOException into a HeartbeatIOError. The emit helpers skip every call once the
 * subscriber has disposed.
 */
package ag.sportradar.avvplayer.player.mediasession.heartbeat.process

import ag.sportradar.avvplayer.player.error.AVVError
import ag.sportradar.avvplayer.player.mediasession.heartbeat.AVVHeartbeatResponseParser
import ag.sportradar.avvplayer.task.http.AVVHttpRequest
import ag.sportradar.avvplayer.task.http.AVVHttpResponse
import ag.sportradar.avvplayer.task.http.AVVRequestDef
import ag.sportradar.avvplayer.util.AVVLog

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import java.io.IOException

class HeartbeatInit(val initRequest: AVVRequestDef) {

	fun start(): Observable<String> {
		return Observable.create { emitter ->
			val response =	loadRequest(initRequest, emitter)
			val body = response?.parseBody(AVVHeartbeatResponseParser())

			// Each of these leads to a HeartbeatInitError: a missing response, a non-OK status, or
			// null or empty data. It uses message "" and code -1 when no body was parsed.
			if (response?.isStatusOk() == true && body?.data?.isNotEmpty() == true) {
				emitNext(emitter, (body.data))
			} else {
				emitError(emitter, AVVError.create(AVVError.Type.HeartbeatInitError, body?.message ?: "", body?.code ?: -1))
			}
			emitComplete(emitter)
		}
	}

	private fun isDisposed(emitter: ObservableEmitter<String>) = emitter.isDisposed
	private fun emitNext(emitter: ObservableEmitter<String>, ticket: String) {
		if (!isDisposed(emitter)) {
			emitter.onNext(ticket)
		}
	}
	private fun emitError(emitter: ObservableEmitter<String>, error: AVVError) {
		if (!isDisposed(emitter)) {
			emitter.onError(error)
		}
	}
	private fun emitComplete(emitter: ObservableEmitter<String>) {
		if (!isDisposed(emitter)) {
			emitter.onComplete()
		}
	}


	/**
	 * Returns null instead of throwing on IOException, so start() can go on to its checks. Non-OK
	 * responses are still returned; they are only logged at error level.
	 */
	private fun loadRequest(requestDef: AVVRequestDef, emitter: ObservableEmitter<String>): AVVHttpResponse? {
		AVVHttpRequest(requestDef).let { request ->
			AVVLog.d(TAG, request.toString())
			return try {
				request.load().also { response ->
					if (response.isStatusOk()) {
						AVVLog.d(TAG, response.toString())
					} else {
						AVVLog.e(TAG, response.toString())
					}
				}
			} catch (e: IOException) {
				emitError(emitter, AVVError.create(AVVError.Type.HeartbeatIOError))
				null
			}
		}
	}

	companion object {
		@JvmStatic
		private val TAG = "HeartbeatInit"
	}
}
