package ag.sportradar.avvplayer.task.http

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

/**
 * Each constructor fixes bodyType; contentType follows bodyType except for OTHER, which takes the
 * caller's value.
 */
internal class AVVPostRequestData : AVVRequestData {

    override val method = "POST"

    val bodyType: BodyType
    override val contentType: String
    private var postParams: MutableMap<String, String>
    private var postBody: String?

    enum class BodyType(val typeName: String) {
        MULTIPART("multipart/form-data"),
        JSON("application/json"),
        OTHER("")
    }

    /**
     * Empty Multipart Form POST-Body without headers
     */
    constructor() : super(mutableMapOf()) {
        bodyType = BodyType.MULTIPART
        contentType = bodyType.typeName
        postParams = mutableMapOf()
        postBody = null
    }

    /**
     * Multipart Form POST-Body with
     * Key-Value pairs
     *
     * @param headers The headers for the HTTP Call
     * @param params The key-value pairs for the Multipart Body
     */
    constructor(headers: MutableMap<String, String> = mutableMapOf(), params: MutableMap<String, String> = mutableMapOf()) : super(headers) {
        bodyType = BodyType.MULTIPART
        contentType = bodyType.typeName
        // The caller's map is kept, not copied, so addPostParameters also changes that map.
        postParams = params
        postBody = null
    }

    /**
     * Empty Multipart Form POST-Body used for manual appending of
     * Key-Value pairs
     *
     * @param headers The headers for the HTTP Call
     */
    @Suppress("unused")
    constructor(headers: MutableMap<String, String> = mutableMapOf()) : super(headers) {
        bodyType = BodyType.MULTIPART
        contentType = bodyType.typeName
        postParams = mutableMapOf()
        postBody = null
    }

    /**
     * JSON POST-Body
     *
     * @param headers The headers for the HTTP Call
     * @param body The json object as body for the HTTP Call
     */
    @Suppress("unused")
    internal constructor(headers: MutableMap<String, String> = mutableMapOf(), body: JSONObject) : super(headers) {
        bodyType = BodyType.JSON
        contentType = bodyType.typeName
        postParams = mutableMapOf()
        // The JSON is stored as text and is parsed again by editJSONPostBody.
        postBody = body.toString()
    }

    /**
     * Any other method of body encoding with a not implemented BodyType
     *
     * @param headers The headers for the HTTP Call
     * @param contentType The request content type as string
     * @param body The request body as string
     */
    @Suppress("unused")
    internal constructor(headers: MutableMap<String, String> = mutableMapOf(), contentType: String, body: String) : super(headers) {
        bodyType = BodyType.OTHER
        this.contentType = contentType
        postParams = mutableMapOf()
        postBody = body
    }

    interface EditMultiPartBodyCallback {

        fun edit(postParams: MutableMap<String, String>): MutableMap<String, String>
    }

    interface EditJsonBodyCallback {

        @Throws(JSONException::class)
        fun edit(postBody: JSONObject): String
    }

    /**
     * Rebuilt on every read, so edits made before the request is built are included.
     */
    override val requestBody: RequestBody?
        get() = buildRequestBody()

    /**
     * Builds the request body matching the [bodyType].
     *
     * @return the request body for the post call
     */
    private fun buildRequestBody(): RequestBody? {
        return when(bodyType) {
            BodyType.MULTIPART -> buildMultipartBody()
            // JSON shares the plain string path; contentType already carries application/json.
            BodyType.JSON -> buildOtherBody()
            BodyType.OTHER -> buildOtherBody()
        }
    }

    private fun buildOtherBody(): RequestBody? = postBody?.toRequestBody(contentType.toMediaType())

    private fun buildMultipartBody(): RequestBody {
        // With no params, an empty body is sent instead of a multipart body, because OkHttp
        // refuses to build a multipart body with no parts.
        if (postParams.isEmpty()) return "".toRequestBody()

        val builder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)

        postParams.forEach {
            builder.addFormDataPart(it.key, it.value)
        }

        return builder.build()
    }

    /**
     * Helper function for editing a post call body.
     *
     * @param callback The callback that takes the JSON payload to be edited
     */
    fun editJSONPostBody(callback: EditJsonBodyCallback) {
        if(bodyType == BodyType.JSON) {
            // JSONObject throws JSONException if the stored text is not valid JSON; the string the
            // callback returns replaces the body.
            postBody = callback.edit(JSONObject(postBody))
        }
    }

    /**
     * Helper function for editing a multipart post call body.
     *
     * @param callback The callback that takes the multipart params to be edited
     */
    fun editMultiPartPostBody(callback: EditMultiPartBodyCallback) {
        if (bodyType == BodyType.MULTIPART) {
            // The callback may return the same map or a new one; either becomes the params.
            postParams = callback.edit(postParams)
        }
    }

    /**
     * Function to add the provided parameters to the post call body
     *
     * @param params Additional POST parameters to be added to existing ones
     */
    @Deprecated(message = "use #editMultiPartPostBody instead")
    fun addPostParameters(params: MutableMap<String, String>) {
        // Ignored for JSON and OTHER bodies.
        if (bodyType == BodyType.MULTIPART) {
            postParams.putAll(params)
        }
    }

    override fun printBody(): String = when (bodyType) {
        BodyType.MULTIPART -> printParams(postParams)
        BodyType.JSON -> postBody ?: ""
        BodyType.OTHER -> postBody ?: ""
    }
}
