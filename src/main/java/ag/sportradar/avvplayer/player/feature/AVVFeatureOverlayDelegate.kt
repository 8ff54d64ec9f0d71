/*
 * Overlay delegate that builds the view shown for a requested feature, given the parent, the
 * config and a callback used to close it.
 */
package ag.sportradar.avvplayer.player.feature

import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.player.ui.OverlayDelegate

import android.view.View
import android.view.ViewGroup

interface AVVFeatureOverlayDelegate : OverlayDelegate {
    fun onCreateFeatureView(
        parent: ViewGroup,
        requestedFeature: AVVFeatureType,
        config: AVVConfig,
        callback: AVVFeatureOverlayCallback
    ): View
}
