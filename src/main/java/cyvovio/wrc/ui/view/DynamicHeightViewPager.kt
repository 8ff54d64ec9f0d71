/*
 * Sizes a ViewPager to its tallest child when the parent leaves the height open (UNSPECIFIED or
 * AT_MOST), and passes an EXACTLY height straight to the normal measure. For open heights it
 * measures once so the pages exist, remeasures each child, takes the largest height and measures
 * again with that height fixed.
 */
package cyvovio.wrc.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.viewpager.widget.ViewPager

class DynamicHeightViewPager(context: Context, attributeSet: AttributeSet? = null) : ViewPager(context, attributeSet) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var newHeightMeasureSpec = heightMeasureSpec
        val mode = View.MeasureSpec.getMode(heightMeasureSpec)
        if (mode == View.MeasureSpec.UNSPECIFIED || mode == View.MeasureSpec.AT_MOST) {
            // super has to be called in the beginning so the child views can be initialized.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            var height = 0
            val childCount = childCount
            if (childCount > 0) {
                for (i in 0..childCount-1) {
                    val child = getChildAt(i)
                    // An unbounded height spec lets each child report its natural height, so pages
                    // of 120 and 300 px give a pager 300 px tall.
                    child.measure(widthMeasureSpec,
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                    val h = child.measuredHeight
                    if (h > height) height = h
                }
            }

            newHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
    }
}
