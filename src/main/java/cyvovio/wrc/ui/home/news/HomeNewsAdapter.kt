/*
 * Shows news items in a RecyclerView after dropping any whose id is in excludeNewsIds. Setting
 * either news or excludeNewsIds rebuilds filteredNews and redraws every row. Item count and
 * binding both read filteredNews, so positions never index into the unfiltered list.
 */
package cyvovio.wrc.ui.home.news

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cyvovio.wrc.io.pojo.News

class HomeNewsAdapter : RecyclerView.Adapter<HomeNewsViewHolder>() {

    var news: List<News.ItemsFeed.Item> = listOf()
        set(value) {
            field = value
            createFilteredItems()
            notifyDataSetChanged()
        }

    var excludeNewsIds: List<Int> = listOf()
        set(value) {
            field = value
            createFilteredItems()
            notifyDataSetChanged()
        }

    private var filteredNews: List<News.ItemsFeed.Item> = listOf()

    private fun createFilteredItems() {
        // Order from news is kept. For example, ids [1, 2, 3] with exclusions [2] give [1, 3].
        filteredNews = news.filter { n -> !excludeNewsIds.contains(n.id) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeNewsViewHolder {
        return HomeNewsViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return filteredNews.size
    }

    override fun onBindViewHolder(holder: HomeNewsViewHolder, position: Int) {
        holder.bind(filteredNews[position])
    }

}
