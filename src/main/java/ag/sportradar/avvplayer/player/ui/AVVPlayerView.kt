/*
 * Stacks one FrameLayout per OverlayType as direct children, so the child at index n is the layer
 * for the type whose index is n. Callers fill, clear, show or hide layers by type, and every
 * lookup returns null until createEmptyLayers has built the stack. The view also listens to global
 * layout and tells registered observers about its first non-zero size and every later change.
 * destroy clears the observers and detaches the view.
 */
package ag.sportradar.avvplayer.player.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import androidx.core.view.get

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout

internal class AVVPlayerView(context: Context) : FrameLayout(context), AVVLayerControllable, ViewTreeObserver.OnGlobalLayoutListener {
    val layoutObservers = mutableListOf<PlayerViewLayoutObserver>()
    /**
     * A newly constructed view has no size yet, so both start at 0 and isDrawn stays false until a
     * global layout reports a size.
     */
    private var lastKnownWidth: Int = width
    private var lastKnownHeight: Int = height

    val isDrawn
        get() = lastKnownHeight > 0 || lastKnownWidth > 0

    init {
        viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    /**
     * Follows the EXO_PLAYER layer to its first child; if that child is an AspectRatioFrameLayout,
     * returns that frame's first child, otherwise null.
     */
    override fun getVideoSurfaceView(): View? = (getLayer(OverlayType.EXO_PLAYER)?.getChildAt(0) as? AspectRatioFrameLayout)?.getChildAt(0)

    override fun removeErrorView() = removeLayer(OverlayType.ERROR)

    /**
     * Rebuilds the stack from scratch; a layer is added only when OverlayType.get returns a value
     * for the index, so any gap would shift every later layer's index.
     */
    fun createEmptyLayers() {
        removeAllViews()
        for (i in 0 until OverlayType.values().size) {
            OverlayType.get(i)?.let { addView(FrameLayout(context)) }
        }
    }

    @JvmOverloads
    fun addLayer(layerType: OverlayType, view: View, visibility: Int = View.VISIBLE) {
        // Visibility is set on the layer frame itself, then the layer's old content is replaced by
        // the single new view.
        setLayerVisibility(layerType, visibility)
        getLayer(layerType)?.let {
            it.removeAllViews()
            it.addView(view)
        }
    }

    /**
     * Bounds check against childCount, so before createEmptyLayers every type maps to null.
     */
    private fun getLayer(layerType: OverlayType): ViewGroup? = if (childCount > layerType.index) this[layerType.index] as ViewGroup else null

    fun destroy() {
        layoutObservers.clear()
        viewTreeObserver.removeOnGlobalLayoutListener(this)
        (parent as? ViewGroup)?.removeView(this)
    }

    override fun removeLayer(layerType: OverlayType) {
        getLayer(layerType)?.removeAllViews()
    }

    override fun setLayerVisibility(layerType: OverlayType, visibility: Int) {
        val layer = getLayer(layerType)
        if (layer != null && layer.visibility != visibility) {
            layer.visibility = visibility
        }
    }

    override fun isLayerVisible(layerType: OverlayType): Boolean {
        // Checks the children, not the layer frame: a hidden frame holding a visible child still
        // counts as visible, and an empty frame never does.
        return getLayer(layerType)?.let { layer ->
            layer.childCount > 0 && (0 until layer.childCount).any { layer.getChildAt(it).visibility == View.VISIBLE }
        } ?: false
    }

    override fun setPlayerControlVisibility(visibility: Int) {
        getLayer(OverlayType.CONTROLS)?.visibility = visibility
    }

    override fun onGlobalLayout() {
        if (width != lastKnownWidth || height != lastKnownHeight) {
            // Example: 0x0 to 1080x608 fires onPlayerViewSizeKnown; a later change to 1920x1080
            // fires onPlayerViewSizeChanged. If the size ever drops back to 0x0, the next non-zero
            // size counts as first again.
            if (lastKnownHeight == 0 && lastKnownWidth == 0) {
                // View got its first size
                layoutObservers.forEach {
                    it.onPlayerViewSizeKnown(width, height)
                }
            } else {
                layoutObservers.forEach {
                    it.onPlayerViewSizeChanged(width, height)
                }
            }
            lastKnownHeight = height
            lastKnownWidth = width
        }
    }
}
