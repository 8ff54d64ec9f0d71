package ag.sportradar.avvplayer.task.http

import okhttp3.RequestBody

/**
 * The part of the AVVRequestDef that contains the data that's sent with the request.
 */
abstract class AVVRequestData(val headers: Map<String, String> = mutableMapOf()) {

    /**
     * That's the HTTP method that describes the action that shall be performed.
     * For example GET, POST, HEAD and so on.
     */
    abstract val method: String

    /**
     * The content type that describes what data is sent with the request.
     *
     * @return String that describes for example: "application/json" or "image/png"
     */
    abstract val contentType: String?

    /**
     * The data that will be sent with the request.
     *
     * @return RequestBody that will be sent with the request. Null if no data shall be transferred.
     */
    abstract val requestBody: RequestBody?

    /**
     * The data that will be sent with the request as a String so it can be used for toString()
     *
     * @return String that will be sent with the request. Empty by default.
     */
    protected open fun printBody(): String = ""

    /**
     * Layout: method, content type, a blank line, then the headers block. The body block is added
     * only when requestBody is non-null, and only then is printBody called.
     */
    override fun toString(): String =
        "$method\n" +
                "content-type $contentType\n" +
                "\n" +
                "--------\n" +
                "Request Header \n" + printParams(headers) + "\n" +
                "--------\n" +
                if (requestBody != null) "Request Body\n" + printBody() + "\n" +
                        "--------\n" else ""

    /**
     * One "key: value" line per entry, in the map's iteration order. An empty map gives an empty
     * string.
     */
    protected fun printParams(params: Map<String, String>): String =
        StringBuilder().apply {
            for ((key, value) in params) {
                append("$key: $value\n")
            }
        }.toString()
}
