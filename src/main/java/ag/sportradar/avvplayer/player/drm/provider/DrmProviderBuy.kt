/*
 * With a non-null token, stores it as the x-keyos-authorization request header on the licence; a
 * null token leaves the headers untouched.
 */
package ag.sportradar.avvplayer.player.drm.provider

import ag.sportradar.avvplayer.player.drm.AVVDrmLicence

class DrmProviderBuy : DrmProvider {
    override fun getType() = DrmProviderType.Buy

    override fun prepareLicence(licence: AVVDrmLicence, token: String?) {
        token?.also {
            licence.requestHeaders["x-keyos-authorization"] = it
        }
    }
}
