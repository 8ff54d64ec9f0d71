/*
 * With a non-null token, sets the acquisition URL to the configured URL with the token appended,
 * so repeated calls never stack tokens; a null token keeps the current URL.
 */
package ag.sportradar.avvplayer.player.drm.provider

import ag.sportradar.avvplayer.player.drm.AVVDrmLicence

class DrmProviderVerimatrix : DrmProvider {
    override fun getType() = DrmProviderType.Verimatrix

    override fun prepareLicence(licence: AVVDrmLicence, token: String?) {
        token?.also {
            licence.licenceAcquisitionUrl = licence.configuredAcquisitionUrl + it
        }
    }
}
