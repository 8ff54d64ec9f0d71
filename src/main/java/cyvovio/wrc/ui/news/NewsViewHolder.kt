/*
 * Binds one news item into a RecyclerView row, showing its title, formatted publish date and
 * thumbnail, and reports taps. The bound item is stored in the row's tag, so the single click
 * listener set in init can recover whichever item the recycled row shows. The listener marks that
 * item, logs it and pushes it to the app's newsItemClick stream.
 */
package cyvovio.wrc.ui.news

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import cyvovio.wrc.R
import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.getApp
import cyvovio.wrc.io.pojo.News
import cyvovio.wrc.toDateTime

class NewsViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.news_item, parent, false)) {
    private val image by lazy { itemView.findViewById<ImageView>(R.id.image) }
    private val title by lazy { itemView.findViewById<TextView>(com.worldrx.R.id.title) }
    private val date by lazy { itemView.findViewById<TextView>(com.worldrx.R.id.date) }

    init {
        itemView.setOnClickListener { view ->
            val item = view.tag as News.ItemsFeed.Item
            // Marks the item as opened from the news list, not from home, before it is logged and
            // emitted.
            item.fromHome = false
            val page = AnalyticsProvider.Page.NewsOverview
            view.context.getApp().analyticsManager.onNewsItemClick(item, page)
            itemView.context.getApp().newsItemClick.onNext(item)
        }
    }

    fun bind(n: News.ItemsFeed.Item) {
        itemView.tag = n
        title.text = n.teaser.config.title
        // Reformats from the yyyy-MM-dd HH:mm:ss form to day, short month and year; if parsing
        // gives null, the raw string is shown.
        date.text = n.publishDate.toDateTime("yyyy-MM-dd HH:mm:ss")?.toString("dd MMM yyyy") ?: n.publishDate
        // Prefers the 640x360 image and falls back to 320x180 only when the larger URL is empty.
        val imageUrl = n.teaser.config.image.let { if (it._640x360.isEmpty()) it._320x180 else it._640x360 }
        Picasso.get().load(imageUrl).into(image)
    }
}
