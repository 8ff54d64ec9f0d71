/*
 * Resolves a playable stream URL as an RxJava Single. It picks the stream-access URL from the
 * input map, loads it with requestData (POST by default) and parses the body by its format. A JSON
 * body goes through AVVStreamAccessParser and may name a second stream-access URL, whose body is
 * then read in the Akamai format. A non-JSON body is read in the Akamai format directly, and the
 * hdnea token is appended to the URL. One result object is shared across calls, and every error
 * path passes through emitError.
 */
package ag.sportradar.avvplayer.streamurlproviding.impl.streamaccess

import ag.sportradar.avvplayer.player.error.AVVError
import ag.sportradar.avvplayer.streamurlproviding.AVVStreamUrlProvider
import ag.sportradar.avvplayer.streamurlproviding.AVVStreamUrlProviderResult
import ag.sportradar.avvplayer.streamurlproviding.impl.streamaccess.akamai.AVVAkamaiStreamAccessParser
import ag.sportradar.avvplayer.streamurlproviding.impl.streamaccess.akamai.AVVAkamaiStreamAccessStatus
import ag.sportradar.avvplayer.task.http.AVVHttpRequest
import ag.sportradar.avvplayer.task.http.AVVPostRequestData
import ag.sportradar.avvplayer.task.http.AVVRequestData
import ag.sportradar.avvplayer.task.http.AVVRequestDef
import ag.sportradar.avvplayer.task.parser.AVVParser
import ag.sportradar.avvplayer.util.AVVLog
import ag.sportradar.avvplayer.util.AVVUrlUtil
import ag.sportradar.avvplayer.util.ifNotEmpty
import ag.sportradar.avvplayer.util.isJson
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.io.IOException

internal class AVVStreamUrlProviderStreamAccess: AVVStreamUrlProvider {

    override var requestData: AVVRequestData = AVVPostRequestData()

    override val type: String = "StreamAccess"

    /**
     * Identity parser, so parseBody hands back the raw response text.
     */
    private val stringParser = object : AVVParser<String> {
        override fun parse(input: String): String = input
    }

    /**
     * Built once per provider with creation time plus 180000 ms (three minutes). Every successful
     * call returns this same instance, with a URL added each time.
     */
    private val result = AVVStreamUrlProviderResult(
        System.currentTimeMillis() + 180000
    )

    override fun streamUrl(data: HashMap<String, Any>): Single<AVVStreamUrlProviderResult> {
        return Single.create {emitter ->
            try {
                // The picker throws IllegalArgumentException for a missing or non-string key, and
                // the catch below emits it.
                val url = StreamAccessUrlPicker(data).get()
                val response = load(AVVRequestDef(url, requestData), emitter)

                AVVLog.d(TAG, "response= $response")

                // If load already emitted an IOException, the emitter is disposed, so emitError
                // drops this second error; an empty body does reach it.
                val body: String = response?.ifNotEmpty() ?: run {
                    emitError(emitter, AVVError.create(AVVError.Type.StreamAccessLoadError))
                    return@create
                }
                when {
                    // A body recognized as JSON takes the JSON path, and anything else is read in
                    // the Akamai format.
                    body.isJson() -> {
                        streamAccess(body, emitter)
                    }
                    else -> {
                        akamaiStreamAccess(body, emitter)
                    }
                }
            } catch (error: Throwable) {
                emitError(emitter, error)
            }
        }
    }

    /**
     * Only IOException is handled here, and other failures propagate to streamUrl's catch.
     */
    private fun load(requestDef: AVVRequestDef,emitter: SingleEmitter<AVVStreamUrlProviderResult>): String? {
        try {
            val request = AVVHttpRequest(requestDef)
            AVVLog.d(TAG, "$request")
            val response = request.load()
            return response.parseBody(stringParser)
        } catch (error: IOException) {
            emitError(emitter, error)
            return null
        }
    }

    private fun akamaiStreamAccess(
        body: String,
        emitter: SingleEmitter<AVVStreamUrlProviderResult>) {
        val akamaiStreamAccess = AVVAkamaiStreamAccessParser().parse(body)
        val streamUrl = with(akamaiStreamAccess) {
            "$streamUrl?hdnea=$authentication"
        }

        when {
            akamaiStreamAccess.status == AVVAkamaiStreamAccessStatus.SUCCESS && streamUrl.isNotEmpty() -> {
                emitStreamUrl(emitter, streamUrl)
            }
            else -> {
                // Statuses without their own errorType fall back to the generic load error.
                val type = akamaiStreamAccess.status.errorType ?: AVVError.Type.StreamAccessLoadError
                val error = AVVError.create(type)
                AVVLog.e(TAG, "error= ${error.technicalDescription}")
                emitError(emitter, error)
                return
            }
        }
    }

    private fun streamAccess(
        body: String,
        emitter: SingleEmitter<AVVStreamUrlProviderResult>) {
        val streamAccess = AVVStreamAccessParser().parse(body)
        when {
            // Only the literal "error" counts as failure, and any other status continues to the
            // data.
            streamAccess.status == "error" -> {
                val error = AVVError.create(
                    AVVError.Type.StreamAccessLoadError,
                    streamAccess.message ?: "",
                    streamAccess.code
                )
                AVVLog.e(TAG, "error= ${error.technicalDescription}")
                emitError(emitter, error)
                return
            }
        }

        // An empty list makes get(0) throw, which streamUrl's catch turns into an error.
        val streamAccessUrl = streamAccess.data?.streamAccess?.get(0)
        val streamUrl = streamAccess.data?.stream

        // Set before branching, so the token accompanies whichever URL is emitted, and a null
        // clears one kept from an earlier call.
        result.drmToken = streamAccess.data?.drmToken

        // A non-empty stream-access URL wins over data.stream; it is loaded with a request built
        // from the URL alone.
        streamAccessUrl?.ifNotEmpty()?.also {
            val url = AVVUrlUtil.addHttpToUrl(it)
            try {
                val response = AVVHttpRequest(AVVRequestDef(url)).also {
                    AVVLog.d(TAG, "$it")
                }.load().parseBody(stringParser)

                response?.also {akamaiStreamAccess(it, emitter)}
            } catch (error: IOException) {
                emitError(emitter, error)
            }
            // Returning here keeps data.stream from also being emitted.
            return
        }

        // Fallback when there is no stream-access URL; a null or empty stream becomes
        // StreamNotFound.
        emitStreamUrl(emitter, streamUrl)
    }

    private fun emitError(emitter: SingleEmitter<AVVStreamUrlProviderResult>, error: Throwable) {
        if(!emitter.isDisposed) {
            emitter.onError(error)
        }
    }

    private fun emitStreamUrl(
        emitter: SingleEmitter<AVVStreamUrlProviderResult>,
        url: String?) {
        if(emitter.isDisposed) return
        // The order is: empty gives not found, an invalid URL gives the invalid-URL error, and
        // only a valid URL is stored and emitted.
        if(url.isNullOrEmpty()) {
            emitError(emitter, AVVError.create(AVVError.Type.StreamAccessStreamNotFound))
        } else if(!AVVUrlUtil.isValidUrl(url)) {
            emitError(emitter, AVVError.create(AVVError.Type.StreamAccessInvalidStreamUrlError))
        } else {
            addStreamUrlToResult(url)
            emitter.onSuccess(result)
        }
    }

    private fun addStreamUrlToResult(url: String?) {
        url?.also {
            result.addStreamUrl(
                AVVStreamUrlProviderResult.Type.Main,
                it
            )
        }
    }
}
