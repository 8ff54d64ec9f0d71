/*
 * Selects the stream-access URL from the provider's input map and throws IllegalArgumentException
 * when none is usable.
 */
package ag.sportradar.avvplayer.streamurlproviding.impl.streamaccess

internal class StreamAccessUrlPicker(val data: HashMap<String, Any>) {
    val streamAccessUrlKey = "streamAccessUrl"
    val streamAccessUrlDashKey = "streamAccessUrlDash"

    fun get(): String {
        return when {
            // The dash key is checked first, so {streamAccessUrl: a, streamAccessUrlDash: b}
            // returns b.
            data.containsKey(streamAccessUrlDashKey) -> {
                getStreamAccessUrlForKey(streamAccessUrlDashKey)
            }
            data.containsKey(streamAccessUrlKey) -> {
                getStreamAccessUrlForKey(streamAccessUrlKey)
            }
            else -> when (data.isEmpty()) {
                // The message distinguishes an empty map from one lacking both keys.
                true -> throw IllegalArgumentException("Input Data: ${data::class.java.simpleName} is empty")
                false -> throw IllegalArgumentException("Input Data: ${data::class.java.simpleName} does not contain expected Keys")
            }
        }
    }

    /**
     * A present key with a non-string value throws, even if the other key holds a valid string.
     */
    private fun getStreamAccessUrlForKey(key: String) = when (val url = data[key]) {
        is String -> url
        else -> throw IllegalArgumentException("Input Data: ${data::class.java.simpleName} does not include expected Type for key $key : String")
    }
}
