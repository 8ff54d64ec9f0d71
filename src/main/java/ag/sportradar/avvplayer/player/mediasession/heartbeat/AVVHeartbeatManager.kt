/*
 * Runs a ticket-based heartbeat as an RxJava stream: start builds a cold Observable that, on each
 * subscription, reports Initializing, obtains a ticket (from an initialize request for DEFAULT,
 * from the config otherwise), reports Active, then schedules periodic validation requests that
 * report Beating or an error. The HTTP calls in start and cancel run synchronously on the
 * subscribing thread, while validation runs on the given scheduler. The ticket and the interval
 * subscription are fields shared by start, validation and cancel, so cancel only sends its request
 * after a start subscription has stored a ticket. Every emission goes through helpers that drop it
 * once the emitter is disposed.
 */
package ag.sportradar.avvplayer.player.mediasession.heartbeat

import ag.sportradar.avvplayer.player.error.AVVError
import ag.sportradar.avvplayer.task.http.AVVHttpRequest
import ag.sportradar.avvplayer.task.http.AVVHttpResponse
import ag.sportradar.avvplayer.task.http.AVVPostRequestData
import ag.sportradar.avvplayer.task.http.AVVRequestDef
import ag.sportradar.avvplayer.util.AVVLog

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.concurrent.TimeUnit

import org.json.JSONObject

class AVVHeartbeatManager(
    private val heartbeatConfig: AVVHeartbeat,
) {
    private val tag = "HeartbeatManager"
    /**
     * Read once at construction, so this instance keeps the interval it saw then.
     */
    private val validateIntervalMs = heartbeatConfig.validationIntervalMs
    /**
     * Shared by start and cancel; stays empty until a start subscription stores a ticket, and
     * cancel clears it again.
     */
    private var ticket = ""
    /**
     * Holds the running validation timer so validate can stop it; each start subscription
     * overwrites it.
     */
    private var intervalDisposable: Disposable? = null

    /**
     * Nothing runs until subscription, and each subscriber triggers its own initialize request and
     * its own timer.
     */
    fun start(scheduler: Scheduler = Schedulers.computation()): Observable<AVVHeartbeatState> {
        return Observable.create<AVVHeartbeatState> { heartbeatEmitter ->
            if (!heartbeatConfig.enabled) {
                emitNext(heartbeatEmitter, AVVHeartbeatState.Inactive)
                emitComplete(heartbeatEmitter)
            } else {
                emitNext(heartbeatEmitter, AVVHeartbeatState.Initializing)

                if (heartbeatConfig.type == HeartbeatType.DEFAULT) {
                    // Skips the blocking initialize request when the subscriber has already
                    // disposed.
                    if (isDisposed(heartbeatEmitter)) return@create
                    // DEFAULT needs an initialize request; a null one throws here, and
                    // Observable.create delivers that to the subscriber as an error.
                    val initializeRequest = heartbeatConfig.initializeRequest!!
                    val response = loadRequest(initializeRequest, heartbeatEmitter)
                    val responseBody = response?.parseBody(AVVHeartbeatResponseParser())
                    // An OK status alone is not enough: the parsed data field must also be
                    // non-empty, e.g. a body of {"success":true} parses with empty data and fails
                    // here.
                    val tokenExists = (responseBody?.token()?.isNotEmpty() == true)

                    if (response?.isStatusOk() == true && tokenExists) {
                        emitNext(heartbeatEmitter, AVVHeartbeatState.Active)
                    } else {
                        emitError(
                            heartbeatEmitter,
                            AVVError.create(
                                AVVError.Type.HeartbeatInitError,
                                responseBody?.message ?: "",
                                responseBody?.code ?: -1,
                            ),
                        )
                        // Returning here keeps the non-null assertion below from seeing a missing
                        // body. If loadRequest already reported an IO error, the emitter counts as
                        // disposed and this second error is dropped.
                        return@create
                    }
                    ticket = responseBody!!.token()
                } else {
                    emitNext(heartbeatEmitter, AVVHeartbeatState.Active)
                    // VALIDATE_ONLY skips the initialize call and needs a ticket in the config;
                    // Active is emitted before that ticket is read.
                    ticket = heartbeatConfig.ticket!!
                }

                // The create block returns after this with the stream still open; further events
                // come only from the validation timer.
                prepareValidation(heartbeatEmitter, ticket, scheduler)
            }
        }
    }

    /**
     * The emptiness check runs when cancel is called, but the ticket is read, sent and cleared
     * only when the returned Observable is subscribed.
     */
    fun cancel(): Observable<AVVHeartbeatState> {
        if (ticket.isEmpty()) {
            return Observable.create { it.onComplete() }
        }
        val cancelRequest = heartbeatConfig.cancelRequest
        return if (cancelRequest != null) {
            Observable.create {
                // Writes the ticket into the cancel request body before sending; on an IO error
                // the ticket is still cleared, but the stream ends with that error instead of
                // Inactive.
                addTicketToPostBody(cancelRequest, ticket)
                loadRequest(cancelRequest, it)
                ticket = ""
                emitHeartbeatInactiveAndComplete(it)
            }
        } else {
            Observable.create {
                ticket = ""
                emitHeartbeatInactiveAndComplete(it)
            }
        }
    }

    /**
     * Sends the request on the calling thread and logs both sides; a non-OK response is still
     * returned for the caller to judge, while an IOException is reported on the emitter and turned
     * into null.
     */
    private fun loadRequest(
        requestDef: AVVRequestDef,
        heartbeatEmitter: ObservableEmitter<AVVHeartbeatState>,
    ): AVVHttpResponse? = AVVHttpRequest(requestDef).let {
        AVVLog.d(tag, it.toString())
        try {
            val response = it.load()
            if (response.isStatusOk()) {
                AVVLog.d(tag, response.toString())
            } else {
                AVVLog.e(tag, response.toString())
            }
            return response
        } catch (e: IOException) {
            emitError(heartbeatEmitter, AVVError.create(AVVError.Type.HeartbeatIOError))
            return null
        }
    }

    // Puts the ticket into the request's POST body, for multipart and JSON bodies only
    private fun addTicketToPostBody(
        requestDef: AVVRequestDef,
        ticket: String,
    ) {
        val requestData = requestDef.requestData as? AVVPostRequestData
        if (requestData != null) {
            if (requestData.bodyType == AVVPostRequestData.BodyType.MULTIPART) {
                requestData.editMultiPartPostBody(
                    callback = object : AVVPostRequestData.EditMultiPartBodyCallback {
                        override fun edit(postParams: MutableMap<String, String>): MutableMap<String, String> {
                            // Overwrites any existing ticket entry, and the JSON put below does
                            // the same, so a later call with a new ticket replaces the old one.
                            postParams["ticket"] = ticket
                            return postParams
                        }
                    },
                )
            } else if (requestData.bodyType == AVVPostRequestData.BodyType.JSON) {
                requestData.editJSONPostBody(
                    callback = object : AVVPostRequestData.EditJsonBodyCallback {
                        override fun edit(postBody: JSONObject): String {
                            postBody.put("ticket", ticket)
                            return postBody.toString()
                        }
                    },
                )
            }
        }
    }

    private fun prepareValidation(
        heartbeatEmitter: ObservableEmitter<AVVHeartbeatState>,
        ticket: String,
        scheduler: Scheduler,
    ) {
        // The ticket is written into the shared validation request once, before the timer starts,
        // so every tick sends the same body.
        addTicketToPostBody(heartbeatConfig.validationRequest, ticket)
        // interval waits one full period before its first tick, e.g. 30000 ms means the first
        // validation comes 30 s after Active.
        intervalDisposable = Observable.interval(validateIntervalMs, TimeUnit.MILLISECONDS, scheduler)
            .subscribe {
                validate(heartbeatEmitter)
            }
    }

    private fun validate(heartbeatEmitter: ObservableEmitter<AVVHeartbeatState>) {
        // The timer is not tied to the subscriber, so it stops itself on the first tick after
        // disposal.
        if (heartbeatEmitter.isDisposed) {
            intervalDisposable?.dispose()
        } else {
            val response = loadRequest(heartbeatConfig.validationRequest, heartbeatEmitter)
            val responseBody = response?.parseBody(AVVHeartbeatResponseParser())

            // Needs both an OK status and a status field equal to "success" ignoring case; a null
            // response from an IO error also lands in the error branch.
            if (response?.isStatusOk() == true && responseBody?.success() == true) {
                emitNext(heartbeatEmitter, AVVHeartbeatState.Beating)
            } else {
                emitError(
                    heartbeatEmitter,
                    AVVError.create(
                        AVVError.Type.HeartbeatValidationError,
                        responseBody?.message ?: "",
                        responseBody?.code ?: -1,
                    ),
                )
                intervalDisposable?.dispose()
                heartbeatEmitter.onComplete()
            }
        }
    }

    private fun isDisposed(heartbeatEmitter: ObservableEmitter<AVVHeartbeatState>) = heartbeatEmitter.isDisposed

    private fun emitHeartbeatInactiveAndComplete(heartbeatEmitter: ObservableEmitter<AVVHeartbeatState>) {
        if (isDisposed(heartbeatEmitter)) return
        heartbeatEmitter.onNext(AVVHeartbeatState.Inactive)
        heartbeatEmitter.onComplete()
    }

    private fun emitNext(
        heartbeatEmitter: ObservableEmitter<AVVHeartbeatState>,
        state: AVVHeartbeatState,
    ) {
        // Each emit helper checks disposal first, so calls made after termination or
        // unsubscription are skipped.
        if (isDisposed(heartbeatEmitter)) return
        heartbeatEmitter.onNext(state)
    }

    private fun emitError(
        heartbeatEmitter: ObservableEmitter<AVVHeartbeatState>,
        throwable: AVVError,
    ) {
        if (isDisposed(heartbeatEmitter)) return
        heartbeatEmitter.onError(throwable)
    }

    private fun emitComplete(heartbeatEmitter: ObservableEmitter<AVVHeartbeatState>) {
        if (isDisposed(heartbeatEmitter)) return
        heartbeatEmitter.onComplete()
    }
}
