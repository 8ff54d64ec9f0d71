package ag.sportradar.avvplayer.player.drm

/**
 * Not a data class, so equality and set membership use identity.
 */
class AVVDrmLicence(
    val drmType: DrmType,
    var licenceAcquisitionUrl: String,
    val requestHeaders: MutableMap<String, String> = mutableMapOf()
) {
    /** The acquisition URL as configured, before a provider adds a token to it. */
    val configuredAcquisitionUrl = licenceAcquisitionUrl
}
