/*
 * Builds the watermark view by inflating one of four corner layouts chosen from the watermark
 * position, then, when an image URL is set, loading that image with Picasso into the layout's
 * watermark ImageView.
 */
package ag.sportradar.avvplayer.player.watermark

import ag.sportradar.avvplayer.R

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.squareup.picasso.Picasso

class AVVDefaultWatermarkOverlay : AVVWatermarkOverlayDelegate {
    override fun onCreateView(
        context: Context,
        parent: ViewGroup,
        watermark: AVVWaterMark
    ): View {
        // Inflated without attaching, so the caller decides when to add the view to parent.
        val view =
            LayoutInflater.from(context).inflate(getLayoutFromPosition(watermark.position), parent, false)

        // Without a URL no load starts and the ImageView keeps its layout content.
        if (watermark.imageUrl.isNotEmpty()) {
            Picasso.get().load(watermark.imageUrl).into(view.findViewById<ImageView>(R.id.watermark))
        }
        return view
    }

    private fun getLayoutFromPosition(position: AVVWaterMark.Position) = when (position) {
        AVVWaterMark.Position.BottomRight -> R.layout.avv_watermark_br
        AVVWaterMark.Position.TopRight -> R.layout.avv_watermark_tr
        AVVWaterMark.Position.BottomLeft -> R.layout.avv_watermark_bl
        AVVWaterMark.Position.TopLeft -> R.layout.avv_watermark_tl
    }

}
