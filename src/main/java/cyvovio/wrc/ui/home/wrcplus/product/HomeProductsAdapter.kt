/*
 * Feeds a list of Product into HomeProductViewHolder rows, passing each holder the analytics page
 * and whether the start button or the whole card takes the tap.
 */
package cyvovio.wrc.ui.home.wrcplus.product

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.io.pojo.Product

class HomeProductsAdapter(val page: AnalyticsProvider.Page, val showStartButton: Boolean = true)
    : RecyclerView.Adapter<HomeProductViewHolder>() {

    var products: List<Product> = listOf<Product>()
        set(value) {
            // Any assignment redraws every row, since no diff is computed.
            field = value
            this.notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            = HomeProductViewHolder(parent, this.page, showStartButton = showStartButton)

    override fun getItemCount(): Int = products.size

    override fun onBindViewHolder(holder: HomeProductViewHolder, position: Int) {
        holder.bind(products[position])
    }

    override fun onViewRecycled(holder: HomeProductViewHolder) {
        holder.release()
    }

    /**
     * Rows still on screen are not recycled when the adapter goes away, so each attached holder is
     * released here as well, which disposes its pending price lookup.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        val cnt = recyclerView.childCount
        if (cnt > 0) {
            for (i in 0..(cnt - 1)) {
                val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i)) as HomeProductViewHolder
                holder.release()
            }
        }
    }
}
