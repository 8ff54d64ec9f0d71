// Stand-in for Sportradar's page indicator library (ag.sportradar.android.pagerindicator, not served by any registry):
// the indicator view, one dot per page of the pager it listens to, the current page's dot highlighted.
package ag.sportradar.android.pagerindicator

import ag.sportradar.android.pagerindicator.listener.ViewPager2PagerListener
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class PagerIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var pager: ViewPager2PagerListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setPager(listener: ViewPager2PagerListener) {
        pager = listener
        listener.onPageChanged { invalidate() }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val pager = pager ?: return
        val radius = height / 4f
        val step = radius * 4
        val start = (width - step * (pager.pageCount - 1)) / 2
        for (page in 0 until pager.pageCount) {
            paint.color = if (page == pager.currentPage) Color.WHITE else Color.GRAY
            canvas.drawCircle(start + page * step, height / 2f, radius, paint)
        }
    }
}
