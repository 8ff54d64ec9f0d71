/*
 * Contract for an overlay that creates the view showing one ad of a group and lets the player
 * pause, resume, query and destroy ad playback.
 */
package ag.sportradar.avvplayer.player.advertisement

import ag.sportradar.avvplayer.player.ui.OverlayDelegate

import android.view.View
import android.view.ViewGroup

interface AVVAdvertisementOverlayDelegate : OverlayDelegate {
    fun onCreateAdView(
        parent: ViewGroup,
        ad: AVVAdvertisement,
        group: AdGroup,
        listener: AVVAdOverlayListener
    ): View

    fun destroy()
    fun adIsPlaying(): Boolean
    fun pauseAd()
    fun resumeAd()
}
