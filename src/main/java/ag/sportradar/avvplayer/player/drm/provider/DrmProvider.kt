/*
 * Contract for DRM providers that adjust a licence using an optional token.
 */
package ag.sportradar.avvplayer.player.drm.provider

import ag.sportradar.avvplayer.player.drm.AVVDrmLicence

interface DrmProvider {
    fun getType(): String
    fun prepareLicence(licence: AVVDrmLicence, token: String?)
}
