package ag.sportradar.avvplayer.streamurlproviding

/**
 * Base is also the default providerClass of StreamUrlProviderInfo.
 */
class AVVStreamUrlProviderType {
    companion object {
        /**
         * Base StreamUrl Providing
         */
        const val Base = "Base"

        /**
         * e.g. stream access service
         */
        const val StreamAccess = "StreamAccess"
    }
}
