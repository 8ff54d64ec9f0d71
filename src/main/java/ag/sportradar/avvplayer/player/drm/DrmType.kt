/*
 * DRM schemes that a licence can be for and that AVVDrmData can select.
 */
package ag.sportradar.avvplayer.player.drm

enum class DrmType {
        WIDEWINE,
        PLAYREADY
}
