package ag.sportradar.avvplayer.player.drm

class AVVDrmLicence(
    val drmType: DrmType,
    var licenceAcquisitionUrl: String,
    val requestHeaders: MutableMap<String, String> = mutableMapOf()
)
