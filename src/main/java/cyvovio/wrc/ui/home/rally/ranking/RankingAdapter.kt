/*
 * Pages the ranking of each calendar item, one RankingView per item, and rebuilds every page
 * whenever setItems hands it a new list.
 */
package cyvovio.wrc.ui.home.rally.ranking

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import cyvovio.wrc.io.pojo.Calendar

// A RankingView per calendar item, beside the calendar pager
class RankingAdapter : PagerAdapter() {

    private var items = listOf<Calendar.Item>()

    fun setItems(items: List<Calendar.Item>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * A new RankingView is built for each page the pager asks for, so no view is reused between
     * positions.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = RankingView(container.context)
        view.cal = items[position]
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged, so
     * pages never keep the calendar item of an earlier list.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
