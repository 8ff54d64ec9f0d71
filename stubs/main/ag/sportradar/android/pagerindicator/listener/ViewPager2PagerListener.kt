// Stand-in for Sportradar's page indicator library (ag.sportradar.android.pagerindicator, not served by any registry):
// the listener that tells an indicator how many pages a ViewPager2 holds and which one is shown.
package ag.sportradar.android.pagerindicator.listener

import androidx.viewpager2.widget.ViewPager2

class ViewPager2PagerListener(private val pager: ViewPager2) {

    val pageCount: Int get() = pager.adapter?.itemCount ?: 0

    val currentPage: Int get() = pager.currentItem

    fun onPageChanged(changed: () -> Unit) {
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = changed()
        })
    }
}
