/*
 * Contract for creating the watermark view for a given parent and watermark settings.
 */
package ag.sportradar.avvplayer.player.watermark

import android.content.Context
import android.view.View
import android.view.ViewGroup

interface AVVWatermarkOverlayDelegate {

    fun onCreateView(context: Context, parent: ViewGroup, watermark: AVVWaterMark): View

}
