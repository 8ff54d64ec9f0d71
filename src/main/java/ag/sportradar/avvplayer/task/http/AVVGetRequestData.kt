/*
 * Describes a GET request that carries only headers, with no body and no Content-Type header.
 */
package ag.sportradar.avvplayer.task.http

import okhttp3.RequestBody

internal class AVVGetRequestData(headers: Map<String, String> = mutableMapOf()) : AVVRequestData(headers) {

    override val requestBody: RequestBody? = null

    override val contentType: String? = null

    override val method = "GET"
}
