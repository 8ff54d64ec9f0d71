package ag.sportradar.avvplayer.player.chromecast

import ag.sportradar.avvplayer.task.http.AVVRequestDef

/**
 * Created only through Builder; configUrl is assigned after construction because it is not a
 * constructor parameter.
 */
class Chromecast private constructor(
    var enabled: Boolean,
    var forceMediaUrl: Boolean,
    var credentialsRequest: AVVRequestDef?,
) {

    /**
     * Config URL for receiver authorization.
     * When set, it will be used when the connected Chromecast receiver has a different configUrl
     * than the currently used configURL (e.g. if different environments/realms are used)
     */
    var configUrl: String? = null


    class Builder {
        /**
         * Defaults: enabled and forceMediaUrl are true, with no credentials request and no
         * configUrl.
         */
        private var enabled: Boolean = true
        private var forceMediaUrl: Boolean = true
        private var credentialsRequest: AVVRequestDef? = null
        private var configUrl: String? = null

        @SuppressWarnings("SameParameterValue")
        fun enabled(enabled: Boolean): Builder {
            this.enabled = enabled
            return this
        }

        /**
         * A URL which will be called to get the Credentials request
         * @param credentialsUrl
         */
        fun credentialsUrl(credentialsUrl: String?): Builder {
            // A null URL is ignored and keeps any request set by an earlier call instead of
            // clearing it.
            credentialsUrl?.let {
                this.credentialsRequest = AVVRequestDef(credentialsUrl)
            }
            return this
        }

        /**
         * A URL which will be used for receiver authorization.
         * When set, it will be used when the connected Chromecast receiver has a different configUrl
         * than the currently used configURL (e.g. if different environments/realms are used)
         */
        fun configUrl(configUrl: String?): Builder {
            this.configUrl = configUrl

            return this
        }

        /**
         * If true this will force the Media URL to be played inside the player. If false, only entitlements
         * for chromecast will be checked.
         * @param forceMediaUrl
         * @hide
         */
        internal fun forceMediaUrl(forceMediaUrl: Boolean): Builder {
            this.forceMediaUrl = forceMediaUrl
            return this
        }

        fun build(): Chromecast {
            val chromecast = Chromecast(enabled, forceMediaUrl, credentialsRequest)
            chromecast.configUrl = configUrl

            return chromecast
        }
    }
}
