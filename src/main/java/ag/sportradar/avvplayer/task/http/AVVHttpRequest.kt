package ag.sportradar.avvplayer.task.http

import io.reactivex.Observable

import java.io.IOException
import java.net.MalformedURLException
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Performs Http calls with an [OkHttpClient].
 */
internal class AVVHttpRequest {

    private val httpClient: OkHttpClient
    private val requestDef: AVVRequestDef
    /**
     * Headers and method are applied once in the constructor; only the URL is set on each load.
     */
    private var requestBuilder: Request.Builder = Request.Builder()

    /**
     * Constructor.
     *
     * @param httpClient the [OkHttpClient] used for calling the request
     * @param requestDef the [AVVRequestDef] instance defining the http request
     */
    constructor(httpClient: OkHttpClient = OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).build(), requestDef: AVVRequestDef) {
        this.httpClient = httpClient
        this.requestDef = requestDef

        requestDef.requestData.headers.forEach{
            requestBuilder.addHeader(it.key, it.value)
        }
        // Content-Type is added only when the request data supplies one.
        requestDef.requestData.contentType?.let { requestBuilder.addHeader("Content-Type", it)  }

        // OkHttp rejects a body for GET and requires one for POST, so the request data must pair
        // method and body accordingly.
        requestBuilder.method(requestDef.requestData.method, requestDef.requestData.requestBody)
    }

    /**
     * Constructor.
     *
     * @param requestDef the [AVVRequestDef] instance defining the http request
     */
    @Suppress("unused")
    internal constructor(requestDef: AVVRequestDef) : this(OkHttpClient(), requestDef)

    /**
     * Executes the http request synchronously.
     *
     * @throws IOException Is thrown in case the request execution failed
     * @throws MalformedURLException In case the URL of the request definition is not valid
     *
     * @return the [AVVHttpResponse] instance from this call
     */
    @Throws(IOException::class, MalformedURLException::class)
    fun load(): AVVHttpResponse {
        if (!requestDef.isUrlValid) {
            throw MalformedURLException("${requestDef.url} is not a valid URL")
        }

        // The builder is reused, so repeated loads build the same request with the current URL.
        val request = requestBuilder.url(requestDef.url).build()

        val response = httpClient.newCall(request).execute()

        // Non-200 statuses are returned rather than thrown; only transport failures raise
        // IOException.
        return AVVHttpResponse(response.code, response.body?.string())
    }

    /**
     * Wraps [load] into an [Observable].
     *
     * @return the [AVVHttpResponse] instance from this call wrapped into an [Observable]
     */
    fun loadObs(): Observable<AVVHttpResponse> {
        // An exception thrown by load reaches subscribers as onError.
        return Observable.create { emitter ->
            val result = load()

            // If the subscriber disposed during the call, the result is dropped without emitting.
            if (!emitter.isDisposed) {
                emitter.onNext(result)
                emitter.onComplete()
            }
        }
    }

    override fun toString(): String = "url: ${requestDef.url}\n${requestDef.requestData}\n\n\n"
}
