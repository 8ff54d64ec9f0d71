/*
 * Builds the default feature overlay, using the same layout for every requested feature, with its
 * close icon wired to the callback so the host removes the overlay.
 */
package ag.sportradar.avvplayer.player.feature

import ag.sportradar.avvplayer.R
import ag.sportradar.avvplayer.config.AVVConfig

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

class AVVDefaultFeatureOverlay : AVVFeatureOverlayDelegate {

    override fun onCreateFeatureView(
        parent: ViewGroup,
        requestedFeature: AVVFeatureType,
        config: AVVConfig,
        callback: AVVFeatureOverlayCallback
    ): View {
        val inflator = LayoutInflater.from(parent.context)
        // The view is not attached here; it is returned so the caller can add it to the parent.
        val view = inflator.inflate(R.layout.avv_feature_overlay, parent, false)
        view.findViewById<ImageView>(R.id.close).setOnClickListener { callback.closeFeatureOverlay() }
        return view
    }
}
