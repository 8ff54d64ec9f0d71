/*
 * RecyclerView adapter that shows related videos using the single layout chosen by itemViewType.
 * It gives each row holder the shared end screen callback, so clicking a row selects that video.
 */
package ag.sportradar.avvplayer.player.endscreen.relatedvideo

import ag.sportradar.avvplayer.R
import ag.sportradar.avvplayer.player.endscreen.AVVEndscreenCallback

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class RelatedVideoRecyclerViewAdapter(
    val itemViewType: Int = RELATED_VIDEO_TYPE_TEXT_BELOW_IMAGE,
    val callback: AVVEndscreenCallback
) :
    RecyclerView.Adapter<RelatedVideoViewHolder>() {

    /**
     * Setting the list refreshes every row; null shows zero rows.
     */
    var relatedVideos: List<AVVRelatedVideo>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RelatedVideoViewHolder {
        // Any type other than text-below-image, including text-next-to-image, gets the horizontal
        // layout.
        val layoutId: Int =
            if(viewType == RELATED_VIDEO_TYPE_TEXT_BELOW_IMAGE) {
                R.layout.avv_relatedvideo_vertical
            } else R.layout.avv_relatedvideo_horizontal

        val view = LayoutInflater.from(parent.context)
            .inflate(layoutId, parent, false)
        return RelatedVideoViewHolder(view, callback)
    }

    /**
     * Every position returns the same type, so onCreateViewHolder always receives itemViewType.
     */
    override fun getItemViewType(position: Int): Int {
        return itemViewType
    }

    override fun getItemCount(): Int {
        return relatedVideos?.size ?: 0
    }

    override fun onBindViewHolder(holder: RelatedVideoViewHolder, position: Int) {
        relatedVideos?.get(position)?.let { holder.bind(it) }
    }
}
