/*
 * Fills one related video row: a click selects the video through the end screen callback, Picasso
 * loads the image, and the title text is set.
 */
package ag.sportradar.avvplayer.player.endscreen.relatedvideo

import ag.sportradar.avvplayer.R
import ag.sportradar.avvplayer.player.endscreen.AVVEndscreenCallback
import ag.sportradar.avvplayer.util.AVVUrlUtil

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

class RelatedVideoViewHolder(itemView: View, val callback: AVVEndscreenCallback ) : RecyclerView.ViewHolder(itemView) {

    fun bind(avvRelatedVideo: AVVRelatedVideo) {
        itemView.setOnClickListener { callback.selectRelatedVideo(avvRelatedVideo) }

        val image = itemView.findViewById<ImageView>(R.id.relatedVideoImage)
        val title = itemView.findViewById<TextView>(R.id.relatedVideoTitle)

        val imageUrl = avvRelatedVideo.image
        // Empty or invalid URLs load a bundled black placeholder, so a recycled row does not keep
        // the previous picture.
        if (imageUrl.isNotEmpty() && AVVUrlUtil.isValidUrl(imageUrl)) {
            Picasso.get()
                .load(imageUrl)
                .into(image)
        } else {
            Picasso.get()
                .load(R.drawable.black_16_9)
                .into(image)
        }
        // The title is set only when the layout has that view, since findViewById returns null
        // otherwise.
        title?.text = avvRelatedVideo.title
    }
}
