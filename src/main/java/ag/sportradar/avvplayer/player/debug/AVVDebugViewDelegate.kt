/*
 * Contract for overlay delegates that build a view showing debug information about a given player.
 */
package ag.sportradar.avvplayer.player.debug

import ag.sportradar.avvplayer.player.ui.OverlayDelegate

import android.view.View
import android.view.ViewGroup

import com.google.android.exoplayer2.SimpleExoPlayer

interface AVVDebugViewDelegate : OverlayDelegate {

    fun onCreateDebugInfo(parent: ViewGroup, player: SimpleExoPlayer): View
}
