/*
 * Lets an overlay view ask its host to close the overlay.
 */
package ag.sportradar.avvplayer.player.feature

interface AVVFeatureOverlayCallback {
    fun closeFeatureOverlay()
}
