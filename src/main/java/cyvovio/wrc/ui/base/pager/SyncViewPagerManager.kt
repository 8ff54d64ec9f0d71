package cyvovio.wrc.ui.base.pager

import androidx.viewpager.widget.ViewPager

// Keeps the given pagers on the same page: a page selected in one is selected in the others
class SyncViewPagerManager(private val pagers: Array<ViewPager>) {

    init {
        pagers.forEach { pager ->
            pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    pagers.filter { it != pager && it.currentItem != position }.forEach { it.currentItem = position }
                }
            })
        }
    }
}
