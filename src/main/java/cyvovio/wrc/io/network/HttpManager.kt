/*
 * Runs one HTTP request described by a RequestPackage and delivers the response body as an RxJava
 * Single. On subscription, requestData reports the URL to the analytics manager when a context is
 * given. createConnection then applies the method, headers and optional body, and readStream
 * returns the text or throws on a non-2xx status. Nothing here picks a scheduler, so the blocking
 * call runs on the subscribing thread.
 */
package cyvovio.wrc.io.network

import android.content.Context
import io.reactivex.Single
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import cyvovio.wrc.app

class HttpManager(private val rp: RequestPackage, private val context: Context?) {

    private fun setBody(con: HttpURLConnection) {
        // A null body leaves doOutput off, so a GET sends no payload.
        val body = rp.body ?: return
        con.doOutput = true
        // Writing to outputStream connects, so the headers must be set before this runs, as
        // createConnection does.
        OutputStreamWriter(con.outputStream).apply {
            write(body)
            flush()
        }
    }

    private fun createConnection(url: URL): HttpURLConnection
    {
        val con = (url.openConnection() as HttpURLConnection).apply {
            defaultUseCaches = false
            requestMethod = rp.method.name
            rp.header.forEach {
                setRequestProperty(it.key, it.value)
            }
        }
        setBody(con)
        return con
    }

    private fun readStream(con: HttpURLConnection): String
    {
        // Reading responseCode sends the request and waits for the reply. For example, a 404
        // becomes an IOException carrying the code and message, and the error body is not read.
        val inputStream = if (con.responseCode in 200..299) con.inputStream else throw IOException("HTTP ${con.responseCode} ${con.responseMessage}")
        return  inputStream.bufferedReader().use { it.readText() }
    }

    private fun requestData(): String = rp.url.also {
        context?.app?.analyticsManager?.onHttpRequestStart(it)
    }.let {
        val con = createConnection(URL(it))
        readStream(con)
    }

    fun get(): Single<String>
    {
        return Single.create { emitter ->
            if (emitter.isDisposed) return@create
            try {
                val data = requestData()
                if (emitter.isDisposed) return@create
                emitter.onSuccess(data)
            } catch (ex: Exception) {
                if (emitter.isDisposed) return@create
                // tryOnError drops the error instead of passing it to the global handler when the
                // subscriber is already gone.
                emitter.tryOnError(ex)
            }
        }
    }
}
