/*
 * Carries up to one URL per Main/Backup slot plus an optional DRM token, with an expiry check.
 */
package ag.sportradar.avvplayer.streamurlproviding

import java.util.HashMap

class AVVStreamUrlProviderResult(
        private val expirationMillis: Long = -1
) {

    private val streamUrlMap = HashMap<Type, String>()
    var drmToken: String? = null

    enum class Type {
        Main, Backup
    }

    /**
     * A negative expiration never expires; with expiration 1000, time 999 passes and 1000 fails.
     */
    infix fun isResultValid(currentTimeMillis: Long) =
            expirationMillis < 0 || currentTimeMillis < expirationMillis

    fun addStreamUrl(type: Type, url: String) {
        streamUrlMap[type] = url
    }

    infix fun getStreamUrl(type: Type) = streamUrlMap[type]

}
