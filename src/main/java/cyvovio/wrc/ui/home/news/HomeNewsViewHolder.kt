/*
 * One news card. Each bind stores its item in the view's tag. The click listener, set once in
 * init, reads the tag back. On a click it marks the item as opened from the home page, reports it
 * to analytics and emits it on the app's newsItemClick stream.
 */
package cyvovio.wrc.ui.home.news

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import cyvovio.wrc.R
import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.app
import cyvovio.wrc.io.pojo.News
import cyvovio.wrc.toDateTime

class HomeNewsViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.home_news_item, parent, false)) {
    private val image by lazy { itemView.findViewById<ImageView>(R.id.image) }
    private val title by lazy { itemView.findViewById<TextView>(com.worldrx.R.id.title) }
    private val date by lazy { itemView.findViewById<TextView>(com.worldrx.R.id.date) }

    init {
        itemView.setOnClickListener {
            // The tag is replaced on every bind, so a recycled holder reports the item it
            // currently shows. A click before any bind would fail the cast.
            val item = it.tag as News.ItemsFeed.Item
            item.fromHome = true

            val context = it.context

            context.app.analyticsManager.onNewsItemClick(item, AnalyticsProvider.Page.Home)

            context.app.newsItemClick.onNext(item)
        }
    }

    fun bind(n: News.ItemsFeed.Item) {
        itemView.tag = n
        title.text = n.teaser.config.title
        // Parses publishDate with the pattern yyyy-MM-dd HH:mm:ss and shows it as day, short month
        // and year. If parsing returns null, the raw string is shown.
        date.text = n.publishDate.toDateTime("yyyy-MM-dd HH:mm:ss")?.toString("dd MMM yyyy") ?: n.publishDate
        // Loads the teaser's 320x180 image into the card through Picasso's shared instance.
        Picasso.get().load(n.teaser.config.image._320x180).into(image)
    }
}
