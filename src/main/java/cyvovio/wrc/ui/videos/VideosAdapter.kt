/*
 * Holds the video list and image base URL for a RecyclerView and builds one VideoViewHolder per
 * row, using the adapter's layout, page and category.
 */
package cyvovio.wrc.ui.videos

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.io.pojo.Video

class VideosAdapter(private val layout: Int, private val page: AnalyticsProvider.Page, private val category: AnalyticsProvider.VideoCategory?) : RecyclerView.Adapter<VideoViewHolder>() {

    var videos = listOf<Video>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var baseImageUrl = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VideoViewHolder(parent, layout, page, category)

    override fun getItemCount() = videos.size

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        // Each row receives the current base URL at bind time, so thumbnails use whatever value
        // was set last.
        holder.bind(videos[holder.adapterPosition], baseImageUrl)
    }
}
