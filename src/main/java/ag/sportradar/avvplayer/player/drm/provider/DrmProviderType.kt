/*
 * String identifiers that each provider returns from getType.
 */
package ag.sportradar.avvplayer.player.drm.provider

class DrmProviderType {
    companion object {
        const val Base = "base"
        const val Buy = "buy"
        const val Verimatrix = "verimatrix"
    }
}
