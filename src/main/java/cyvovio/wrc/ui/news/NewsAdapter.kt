/*
 * Feeds NewsViewHolder rows from a list of news feed items. Assigning news replaces the whole list
 * and redraws every row.
 */
package cyvovio.wrc.ui.news

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cyvovio.wrc.io.pojo.News

class NewsAdapter : RecyclerView.Adapter<NewsViewHolder>() {

    var news: List<News.ItemsFeed.Item> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = NewsViewHolder(parent)

    override fun getItemCount() = news.size

    override fun onBindViewHolder(holder: NewsViewHolder, position: Int) {
        holder.bind(news[holder.adapterPosition])
    }

}
