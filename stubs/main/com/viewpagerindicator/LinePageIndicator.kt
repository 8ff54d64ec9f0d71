// Stand-in for com.viewpagerindicator.LinePageIndicator of Jake Wharton's ViewPagerIndicator, which no registry
// serves: a line per page of the androidx ViewPager it is given, the current page's line marked.
package com.viewpagerindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.viewpager.widget.ViewPager

class LinePageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, resources.displayMetrics)
    private val gap = 2 * lineWidth
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = lineWidth }
    private var viewPager: ViewPager? = null
    private val listener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = invalidate()
    }

    /**
     * Accepts a pager without an adapter and then draws nothing, unlike the library, which throws
     * IllegalStateException here.
     */
    fun setViewPager(view: ViewPager) {
        viewPager?.removeOnPageChangeListener(listener)
        viewPager = view
        view.addOnPageChangeListener(listener)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize((lineWidth + paddingTop + paddingBottom).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val pager = viewPager ?: return
        val count = pager.adapter?.count ?: 0
        if (count == 0) return
        val length = (width - paddingLeft - paddingRight - gap * (count - 1)) / count
        val y = height / 2f
        for (page in 0 until count) {
            val x = paddingLeft + page * (length + gap)
            // Colors, like line width and gap, are fixed here; the library reads them from style
            // attributes.
            paint.color = if (page == pager.currentItem) Color.WHITE else 0x66FFFFFF
            canvas.drawLine(x, y, x + length, y, paint)
        }
    }
}
