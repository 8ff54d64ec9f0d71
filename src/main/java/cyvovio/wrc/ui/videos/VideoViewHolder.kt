/*
 * Inflates one video row and fills its thumbnail, title, date and pay badge from a Video. On tap,
 * it logs the click to analytics and pushes the video to the app-wide videoItemClick stream. The
 * tapped video is read from the row's view tag, so bind must run before a tap can be handled.
 */
package cyvovio.wrc.ui.videos

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import cyvovio.wrc.R
import cyvovio.wrc.app
import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.io.pojo.Video

class VideoViewHolder(parent: ViewGroup, layout: Int, private val page: AnalyticsProvider.Page, private val category: AnalyticsProvider.VideoCategory?) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {

    private val badgePay by lazy { itemView.findViewById<ImageView>(R.id.badge_pay) }
    private val image by lazy { itemView.findViewById<ImageView>(R.id.image) }
    private val title by lazy { itemView.findViewById<TextView>(com.worldrx.R.id.title) }
    private val date by lazy { itemView.findViewById<TextView>(com.worldrx.R.id.date) }

    init {
        // The listener is set once per holder and reads the tag at click time, so a recycled row
        // reports the video it was last bound to.
        itemView.setOnClickListener { v ->
            val video = v.tag as Video
            v.context.app.analyticsManager.onVideoItemClick(video, page, category)
            v.context.app.videoItemClick.onNext(video)
        }
    }

    fun bind(v: Video, baseImageUrl: String) {
        with(itemView) {
            tag = v
        }
        with(image) {
            Picasso.get()
                .load(v.editorial?.image?.thumbnail(baseImageUrl))
                .into(this)
        }
        title.text = v.editorial?.translations?.get()?.title
        date.text = v.startTime?.toString("dd MMM yyyy")
        // Only free and registration-gated videos hide the pay badge; every other access level
        // shows it.
        when (v.accessLevel()) {
            Video.AccessAuthorization.Free,
            Video.AccessAuthorization.Registration -> badgePay.visibility = View.GONE
            else -> badgePay.visibility = View.VISIBLE
        }
    }
}
