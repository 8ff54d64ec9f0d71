/*
 * Supplies benefit pages to a ViewPager from a fixed list of icon, title and description
 * resources. instantiateItem builds each page at runtime as a vertical LinearLayout of inflated
 * items and returns that layout as the page key. destroyItem removes that same view, and
 * isViewFromObject compares the view with the key. getPageWidth narrows every page but the last.
 */
package cyvovio.wrc.ui.home.wrcplus.benefit

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import cyvovio.wrc.R

class HomeBenefitsAdapter(private val isLandscape: Boolean) : PagerAdapter() {

    /**
     * The outer list holds the pages and each inner list holds that page's items: 3, 3 and 2
     * items. getCount is therefore 3.
     */
    private val data = listOf(
            listOf(
                    Benefit(R.drawable.ic_live, R.string.benefit_all_live_title, R.string.benefit_all_live_description),
                    Benefit(R.drawable.ic_live_maps, R.string.benefit_maps_title, R.string.benefit_maps_description),
                    Benefit(R.drawable.ic_onboard, R.string.benefit_onboard_title, R.string.benefit_onboard_description)
            ),
            listOf(
                    Benefit(R.drawable.ic_videos, R.string.benefit_videos_title, R.string.benefit_videos_description),
                    Benefit(R.drawable.ic_devices, R.string.benefit_devices_title, R.string.benefit_devices_description),
                    Benefit(R.drawable.ic_epg, R.string.benefit_epg_title, R.string.benefit_epg_description)
            ),
            listOf(
                    Benefit(R.drawable.ic_hd, R.string.benefit_hd_title, R.string.benefit_hd_description),
                    Benefit(R.drawable.ic_worldwide, R.string.benefit_worldwide_title, R.string.benefit_worldwide_description)
            )
    )

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layout = createPageView(container)
        // Items are added before the page joins the container.
        data[position].forEach { layout.addView(createBenefitView(layout, it)) }
        container.addView(layout)
        return layout
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    override fun getCount(): Int { return data.size }

    /**
     * Equality holds because instantiateItem returns the page view itself as its key.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean { return view == obj }

    private fun createPageView(parent: ViewGroup): LinearLayout {
        val layout = LinearLayout(parent.context)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return layout
    }

    private fun createBenefitView(parent: ViewGroup, b: Benefit): View {
        // With attachToRoot false the caller adds the view, while parent still supplies the layout
        // params type.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.home_benefit_item, parent, false)
        view.findViewById<ImageView>(R.id.icon).setImageResource(b.iconRes)
        // The title and description ids come from com.worldrx.R, while the icon id comes from this
        // module's R.
        view.findViewById<TextView>(com.worldrx.R.id.title).setText(b.titleRes)
        view.findViewById<TextView>(com.worldrx.R.id.description).setText(b.descriptionRes)
        return view
    }

    override fun getPageWidth(position: Int): Float {
        // For last page force width maximum;
        if (position == count - 1) { return 1f }

        // With 3 pages in portrait, pages 0 and 1 take 0.8 of the pager width (0.7 in landscape),
        // so part of the next page shows. Page 2 takes the full width.
        return if (isLandscape) 0.7f else 0.8f
    }

    /**
     * Holds resource ids only. Text and drawables are resolved when createBenefitView binds them.
     */
    data class Benefit(val iconRes: Int, val titleRes: Int, val descriptionRes: Int)

}
