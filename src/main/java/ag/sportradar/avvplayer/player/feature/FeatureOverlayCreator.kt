/*
 * Connects a delegate that builds feature overlay views to an adapter that decides where they go.
 * create asks the adapter for the parent, has the delegate build the view, and hands that view
 * back to the adapter to show.
 */
package ag.sportradar.avvplayer.player.feature

import ag.sportradar.avvplayer.config.AVVConfig

import android.view.View
import android.view.ViewGroup

class FeatureOverlayCreator(
    private val config: AVVConfig,
    private val delegate: AVVFeatureOverlayDelegate,
    private val adapter: Adapter
) {
    /**
     * Both the overlay's close action and remove() end in the adapter's onRemoveFeatureView.
     */
    private val featureOverlayCallback = object : AVVFeatureOverlayCallback {
        override fun closeFeatureOverlay() {
            adapter.onRemoveFeatureView()
        }
    }

    fun create(requestedFeature: AVVFeatureType) {
        adapter.onFeatureOverlayViewCreated(
            delegate.onCreateFeatureView(
                adapter.getParentView(),
                requestedFeature,
                config,
                featureOverlayCallback
            )
        )
    }

    fun remove() {
        adapter.onRemoveFeatureView()
    }

    interface Adapter {
        fun getParentView(): ViewGroup
        fun onFeatureOverlayViewCreated(view: View)
        fun onRemoveFeatureView()
    }

}
