/*
 * Declares the operations for showing, hiding, clearing and checking overlay layers keyed by
 * OverlayType, and for reaching the video surface view.
 */
package ag.sportradar.avvplayer.player.ui

import android.view.View

interface AVVLayerControllable {

    fun setLayerVisibility(layerType: OverlayType, visibility: Int)

    fun setPlayerControlVisibility(visibility: Int)

    fun isLayerVisible(layerType: OverlayType): Boolean

    fun removeErrorView()

    fun removeLayer(layerType: OverlayType)

    fun getVideoSurfaceView(): View?
}
