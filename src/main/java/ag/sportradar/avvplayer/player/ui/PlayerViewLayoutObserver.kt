/*
 * Callbacks reporting the player view's size when first known and when changed.
 */
package ag.sportradar.avvplayer.player.ui

interface PlayerViewLayoutObserver {
    fun onPlayerViewSizeKnown(width: Int, height: Int)
    fun onPlayerViewSizeChanged(width: Int, height: Int)
}
