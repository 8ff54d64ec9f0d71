/*
 * Holds DRM settings: an enabled flag, a provider, a set of licences and the DRM type in use.
 * getDrmLicence combines them, returning a licence of the current type only while DRM is enabled;
 * drmType can be changed after building to select another.
 */
package ag.sportradar.avvplayer.player.drm

import ag.sportradar.avvplayer.config.AVVConfigItem

class AVVDrmData private constructor(
    private var enabled: Boolean,
    val provider: String,
    private val licences: MutableSet<AVVDrmLicence>,
    var drmType: DrmType
) : AVVConfigItem<AVVDrmData> {

    fun addDrmLicence(license: AVVDrmLicence) {
        licences.add(license)
    }

    fun addLicence(drmType: DrmType, licenceUrl: String) {
        licences.add(
            AVVDrmLicence(
                drmType,
                licenceUrl
            )
        )
    }

    /**
     * Returns the first licence whose type equals drmType; if there are several of that type, the
     * earliest added wins, since the set comes from mutableSetOf and keeps insertion order.
     */
    fun getDrmLicence(): AVVDrmLicence? {
        if (!enabled) {
            return null
        }

        return licences.firstOrNull {

            it.drmType == drmType
        }
    }

    class Builder {
        /**
         * These defaults apply unless set: DRM disabled, provider "base", Widevine as the active
         * type.
         */
        private var enabled: Boolean = false
        private var provider: String = "base"
        private var drmType: DrmType = DrmType.WIDEWINE
        private val licences: MutableSet<AVVDrmLicence> = mutableSetOf()

        fun enabled(enabled: Boolean): Builder {
            this.enabled = enabled
            return this
        }

        fun provider(provider: String): Builder {
            this.provider = provider
            return this
        }

        fun drmType(drmType: DrmType): Builder {
            this.drmType = drmType
            return this
        }

        fun addLicence(licence: AVVDrmLicence): Builder {
            this.licences.add(licence)
            return this
        }

        fun addLicence(drmType: DrmType, licenceUrl: String): Builder {
            this.addLicence(AVVDrmLicence(drmType, licenceUrl))
            return this
        }

        fun build(): AVVDrmData {
            return AVVDrmData(
                enabled,
                provider,
                licences,
                drmType
            )
        }
    }
}
