/*
 * Maps numeric stream access status codes to states, and each state to the player error type
 * reported for it.
 */
package ag.sportradar.avvplayer.streamurlproviding.impl.streamaccess.akamai

import ag.sportradar.avvplayer.player.error.AVVError

/**
 * errorType is null only for SUCCESS.
 */
enum class AVVAkamaiStreamAccessStatus (var errorType: AVVError.Type?) {

    SUCCESS(null),
    ACCESS_DENIED(AVVError.Type.AkamaiStreamAccessTokenNotValidError),
    RESTRICTED(AVVError.Type.AkamaiStreamAccessGeoBlockError),
    BLOCKED(AVVError.Type.AkamaiStreamAccessTokenNotValidError),
    ERROR(AVVError.Type.AkamaiStreamAccessStreamNotAvailableError),
    TOKEN_MISMATCH(AVVError.Type.AkamaiStreamAccessTokenExpiredError),
    STREAM_REMOVED(AVVError.Type.AkamaiStreamAccessStreamRemovedError),
    UNKNOWN(AVVError.Type.AkamaiStreamAccessUnknownError);

    companion object {
        /**
         * Codes not listed, such as -5 or null, give UNKNOWN. No code gives ACCESS_DENIED; the
         * handler sets it directly for HTML replies.
         */
        fun fromAkamaiStatusCode(statusCode: Int?): AVVAkamaiStreamAccessStatus {
            return when (statusCode) {
                0 -> SUCCESS
                -1 -> RESTRICTED
                -2 -> BLOCKED
                -3 -> ERROR
                -4 -> TOKEN_MISMATCH
                -6 -> STREAM_REMOVED
                else -> UNKNOWN
            }
        }
    }
}
