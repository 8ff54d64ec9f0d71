/*
 * Default provider of type base: prepareLicence leaves the licence unchanged.
 */
package ag.sportradar.avvplayer.player.drm.provider

import ag.sportradar.avvplayer.player.drm.AVVDrmLicence

class DrmProviderBase : DrmProvider {
    override fun getType() = DrmProviderType.Base

    override fun prepareLicence(licence: AVVDrmLicence, token: String?) {
    }
}
