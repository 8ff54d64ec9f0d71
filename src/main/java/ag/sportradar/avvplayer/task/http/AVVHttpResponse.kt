package ag.sportradar.avvplayer.task.http

import ag.sportradar.avvplayer.task.parser.AVVParser

import io.reactivex.Observable

import java.net.HttpURLConnection

/**
 * Wraps up an Http response call with a [status] and a body [body].
 *
 * @param status the http status code
 * @param body the http body string
 */
internal class AVVHttpResponse(val status: Int, val body: String?) {

    /**
     * Parse a string input using a parser.
     *
     * @param parser: a [AVVParser] from which the [parse] function return could be null
     *
     * @return the parser result OUT or null
     */
    fun <OUT : Any> parseBody(parser: AVVParser<OUT?>): OUT? = if (body != null) parser.parse(body) else null

    /**
     * Parse a string output using a parser.
     *
     * @param parser: a [AVVParser] from which the [parse] function return could be null
     *
     * @return the observable containing the parser result OUT
     */
    fun <OUT : Any> parseBodyObs(parser: AVVParser<OUT?>): Observable<OUT> {
        // A null body or a null parse result becomes onError, so subscribers never receive null.
        return Observable.create { emitter ->
            val result = parseBody(parser)

            if (!emitter.isDisposed) {
                if (result != null) {
                    emitter.onNext(result)
                    emitter.onComplete()
                } else {
                    emitter.onError(Throwable("${parser.javaClass.simpleName} returns null"))
                }
            }
        }
    }

    /**
     * Checks equality. Both status and body should be the same.
     *
     * @param other the [AVVHttpResponse] to compare
     *
     * @return equality result
     */
    override fun equals(other: Any?): Boolean =
            if(other is AVVHttpResponse) this.status == other.status && this.body.equals(other.body)
            else false

    /**
     * Hash
     *
     * @return this object hash
     */
    override fun hashCode(): Int {
        // Example: status 200 with body "ok" gives 31 * 200 + 3548 = 9748.
        var result = status

        // A null body hashes to 0, matching equals, which treats two null bodies as equal.
        result = 31 * result + (body?.hashCode() ?: 0)
        return result
    }

    /**
     * Shortcut and standard way to check if we have a valid response.
     *
     * @return equality with 200
     */
    fun isStatusOk(): Boolean = status == HttpURLConnection.HTTP_OK

    /**
     * To string representation.
     *
     * @return string representation
     */
    override fun toString(): String = "Response: code- $status, body- $body "
}
