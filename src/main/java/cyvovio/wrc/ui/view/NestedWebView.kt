package cyvovio.wrc.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebView

/**
 * A WebView that takes part in nested scrolling (e.g. under a collapsing app bar): a vertical drag is first offered
 * to the nested scrolling parent, the page scrolls by the rest, and a downward drag the page can't follow at its top
 * goes back to the parent.
 */
class NestedWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    private val consumed = IntArray(2)
    private var top = 0f
    private var lastY = 0f
    private var eaten = 0

    init {
        isNestedScrollingEnabled = true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        var dy = 0
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                top = ev.rawY - ev.y
                lastY = ev.rawY
                eaten = 0
                startNestedScroll(SCROLL_AXIS_VERTICAL)
            }
            MotionEvent.ACTION_MOVE -> {
                dy = (lastY - ev.rawY).toInt()
                lastY -= dy
                if (dispatchNestedPreScroll(0, dy, consumed, null)) {
                    dy -= consumed[1]
                    eaten += consumed[1]
                }
            }
        }
        // the page sees the finger where it would be without the parent's share of the drag and its moves of this view
        val event = MotionEvent.obtain(ev).apply { offsetLocation(0f, ev.rawY - top + eaten - ev.y) }
        val handled = super.onTouchEvent(event)
        event.recycle()
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> if (dy < 0 && !canScrollVertically(-1)) dispatchNestedScroll(0, 0, 0, dy, null)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> stopNestedScroll()
        }
        return handled
    }
}
