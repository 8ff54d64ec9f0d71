package ag.sportradar.avvplayer.player.error

import com.google.android.exoplayer2.ExoPlaybackException

/**
 * This class describes an error in the AVVPlayer and contains an internalErrorCode, which identifies the error in a user-friendly way, a localizedDescription,
 * which contains a localized user-readable description of the error and a technicalDescription, containing an English technical error description.
 *
 * localizedDescription is part of the Error class and can be retrieved via [message].
 *
 */
class AVVError private constructor(
    val internalErrorCode: Int,
    val localizedDescription: String = "",
    val technicalDescription: String = "",
    val externalErrorCode: Int = -1
) : Error(localizedDescription) {

    companion object {
        /**
         * Create an AVVError from an [AVVError.Type]. It's possible to add the internalErrorCode from the originating system, which created this error
         *
         * @param type The [AVVError.Type], which will be used to build this AVVError.
         * @param externalErrorCode An internalErrorCode, coming from an originating system.
         */
        @JvmOverloads
        fun create(type: Type, externalErrorCode: Int = -1): AVVError {
            // type.errorCode becomes internalErrorCode. DefaultErrorTranslator uses it to find
            // avv_error_<code> strings, so renumbering a Type changes which texts it shows. Both
            // descriptions start empty so a translator can fill them from resources.
            return AVVError(
                internalErrorCode = type.errorCode,
                localizedDescription = "",
                externalErrorCode = externalErrorCode
            )
        }

        /**
         * Create an AVVError from an [AVVError.Type] with a localizedDescription, which is user readable. It's possible to add the internalErrorCode from the
         * originating system, which created this error.
         *
         * @param type The [AVVError.Type], which will be used to build this AVVError.
         * @param externalErrorCode An internalErrorCode, coming from an originating system.
         */
        fun create(type: Type, errorLocalized: String, externalErrorCode: Int = -1): AVVError {
            // technicalDescription is left empty here.
            return AVVError(type.errorCode, errorLocalized, externalErrorCode = externalErrorCode)
        }

        /**
         * Create an AVVError from the internal SDK error codes if a mapping between SDK error codes and [AVVError.Type] is not possible. It is possible to add
         * an internalErrorCode from the originating system, which created this error.
         *
         * @param internalErrorCode An internalErrorCode known in this AVVPlayer SDK.
         * @param errorLocalized A human-readable error description.
         * @param errorTechnical A technical error description.
         * @param externalErrorCode An internalErrorCode, coming from an originating system.
         */
        fun create(internalErrorCode: Int, errorLocalized: String, errorTechnical: String, externalErrorCode: Int = -1) : AVVError {
            // The only factory that accepts a raw code with no matching Type.
            // DefaultErrorTranslator uses it to rebuild errors.
            return AVVError(internalErrorCode, errorLocalized, errorTechnical, externalErrorCode)
        }

        /**
         * This method provides the translation between [Throwable]s from the SDK/exoPlayer and the AVVError system, which is used in the AVVPlayer. If a
         * Throwable is a  [ExoPlaybackException], the type of [ExoPlaybackException] will be interpreted.
         *
         * @param t The Throwable, which should be translated to an AVVError
         */
        fun create(t: Throwable): AVVError {
            // ExoPlayer failures map to the 2000-range codes. Each cause accessor is read only in
            // the branch for its own type, because ExoPlayer rejects reading a cause of another
            // type. The cause's message goes into localizedDescription. technicalDescription stays
            // empty and externalErrorCode stays -1.
            if (t is ExoPlaybackException) {
                return when (t.type) {
                    ExoPlaybackException.TYPE_SOURCE -> {
                        // Falls back from localizedMessage to message, then to a fixed English
                        // text, so the description is never null.
                        AVVError(
                            Type.ExoPlayerSourceError.errorCode,
                            t.sourceException.localizedMessage ?: t.sourceException.message ?: "Unknown TYPE_SOURCE error"
                        )
                    }
                    ExoPlaybackException.TYPE_RENDERER -> {
                        AVVError(
                            Type.ExoPlayerRendererError.errorCode,
                            t.rendererException.localizedMessage ?: t.rendererException.message ?: "Unknown TYPE_RENDERER error"
                        )
                    }
                    ExoPlaybackException.TYPE_UNEXPECTED -> {
                        AVVError(
                            Type.ExoPlayerUnexpectedError.errorCode,
                            t.unexpectedException.localizedMessage ?: t.unexpectedException.message ?: "Unknown TYPE_UNEXPECTED error"
                        )
                    }
                    else -> AVVError(Type.ExoPlayerUnknownError.errorCode, "Unknown error", "Unknown ExoPlayer error")
                }
            }

            // Any other Throwable becomes UnknownError (6001). A missing message gives an empty
            // description, so a translator can substitute resource text.
            return AVVError(
                Type.UnknownError.errorCode,
                t.localizedMessage ?: ""
            )
        }
    }

    /**
     * A type of an AVVError, which will result in a given errorCode
     */
    enum class Type(val errorCode: Int) {

        /**
         * This error indicates, that something wrong happened while loading the SDK config
         */
        ConfigLoadError(100),
        /**
         * This error indicates, that the SDK config is invalid / missing data / etc.
         */
        ConfigError(101),
        /**
         * This error indicates, that no valid licence was found.
         */
        NoValidLicence(103),

        /**
         * This error indicates, that a problem occurred while loading the Stream Access Layer(SAL) token or license.
         */
        StreamAccessLoadError(200),
        /**
         * This error indicates, that the current stream is already used on another device.
         */
        StreamNotAllowedOnMultipleDevices(201),
        /**
         * This error indicates, that the current stream is restricted to be played on mobile devices.
         */
        StreamNotAllowedOnMobile(202),
        /**
         * This error indicates, that a problem occurred while loading the Stream Access Layer(SAL) token or license.
         */
        StreamAccessError(203),
        /**
         * This error indicates, that the token endpoint cannot be found
         */
        StreamAccessResourceNotFound(204),
        /**
         * This error indicates, that something went wrong
         */
        StreamAccessMethodNotAllowed(205),
        /**
         * This error indicates an application error.
         */
        StreamAccessApplicationError(206),
        /**
         * Codes are grouped by hundreds: 1xx config, 2xx stream access, 3xx Akamai, 5xx heartbeat,
         * 6xx Chromecast, 2000s ExoPlayer.
         */
        StreamAccessBadRequest(207),
        /**
         * This error indicates, that the requested stream is no longer available during the time of the request
         */
        StreamAccessStreamNotAvailable(208),
        /**
         * This error indicates, that the requested stream is not available from your location
         */
        StreamAccessGeoBlock(209),
        /**
         * This error indicates, that the requested stream does no longer exist
         */
        StreamAccessStreamNotFound(210),
        /**
         * This error indicates, that an invalid input was send to the stream access layer. E.g. invalid content id.
         */
        StreamAccessConfigInputError(220),
        /**
         * This error indicates, that the stream url from the StreamAccessLayer is null.
         */
        StreamAccessInvalidStreamUrlError(230),

        /**
         * This error indicates, that an error occurred while loading Akamai Data.
         */
        AkamaiStreamAccessStreamDataLoadError(300),
        /**
         * This error indicates, that an error occurred while loading Akamai Data.
         */
        AkamaiStreamAccessGeoBlockError(301),
        /**
         * This error indicates, that an error occurred while loading Akamai Data.
         */
        AkamaiStreamAccessTokenNotValidError(302),
        /**
         * This error indicates, that an error occurred while loading Akamai Data.
         */
        AkamaiStreamAccessStreamNotAvailableError(303),
        /**
         * This error indicates, that an error occurred while loading Akamai Data.
         */
        AkamaiStreamAccessTokenExpiredError(304),
        /**
         * This error indicates, that an error occurred while loading Akamai Data.
         */
        AkamaiStreamAccessStreamRemovedError(306),
        /**
         * This error indicates, that an error occurred while loading Akamai Data.
         */
        AkamaiStreamAccessStreamDataError(307),
        /**
         * This error indicates, that an error occurred while loading Akamai Data.
         */
        AkamaiStreamAccessUnknownError(308),
        /**
         * This error indicates, that an error occurred while initializing the heartbeat.
         */
        HeartbeatInitError(500),
        /**
         * This error indicates, that a problem occurred during the heartbeat validation.
         */
        HeartbeatValidationError(501),
        /**
         * This error indicates, that a problem occurred while cancelling the heartbeat signal.
         */
        HeartbeatCancelError(502),
        /**
         * This error indicates, that an error occurred while checking the heartbeat status.
         */
        HeartbeatIOError(505),

        /**
         * This error indicates, that chromecast is not fully initialized
         */
        ChromecastCredentialsNotLoaded(604),
        /**
         * This is a general chromecast error
         */
        ChromecastError(605),

        /**
         * This error indicates, that an unknown error was thrown by ExoPlayer.
         */
        ExoPlayerUnknownError(2000),
        /**
         * This error indicates, that exoPlayer had an issue with the source.
         */
        ExoPlayerSourceError(2001),
        /**
         * This error indicates, that exoPlayer is not able to render the stream.
         */
        ExoPlayerRendererError(2002),
        /**
         * This error indicates, that an unexpected exception was thrown
         */
        ExoPlayerUnexpectedError(2003),

        /**
         * This error indicates, that the cause of the error is completely unknown
         */
        UnknownError(6001)
    }
}
