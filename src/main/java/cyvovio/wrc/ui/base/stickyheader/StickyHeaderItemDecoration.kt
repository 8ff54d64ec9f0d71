/*
 * Asks the StickyHeaderAdapter for the top item's header and draws that header with one view
 * holder that is rebound on every frame. The view holder is never added to the RecyclerView.
 */
package cyvovio.wrc.ui.base.stickyheader

import android.graphics.Canvas
import android.view.View

import androidx.recyclerview.widget.RecyclerView

// Draws the header of the first visible item on top of the list; the next header pushes it up
class StickyHeaderItemDecoration(private val adapter: StickyHeaderAdapter) : RecyclerView.ItemDecoration() {

    private var header: RecyclerView.ViewHolder? = null

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val topChild = parent.getChildAt(0) ?: return
        val position = parent.getChildAdapterPosition(topChild)
        if (position == RecyclerView.NO_POSITION) return

        val headerPosition = adapter.getHeaderPositionForItem(position)
        if (!adapter.isHeader(headerPosition)) return

        // The holder is created once, from the first header position seen, and then only rebound,
        // so every header must bind into the same kind of view.
        val holder = header ?: adapter.onCreateStickyHeaderViewHolder(parent, headerPosition).also { header = it }
        adapter.onBindStickyHeaderViewHolder(holder, headerPosition)

        val view = holder.itemView
        view.measure(
            View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // Because the header view has no parent, it is measured and laid out here, at the list's
        // width and its own wanted height.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)

        var offset = 0
        for (i in 1 until parent.childCount) {
            val child = parent.getChildAt(i)
            val childPosition = parent.getChildAdapterPosition(child)
            // Only a header row whose top lies strictly between 0 and the sticky header's height
            // pushes it. With height 60 and that row's top at 20, the offset is -40, so the sticky
            // header's bottom meets the row's top.
            if (child.top in 1 until view.height && childPosition != RecyclerView.NO_POSITION && adapter.isHeader(childPosition)) {
                offset = child.top - view.height
                break
            }
        }

        c.save()
        c.translate(0f, offset.toFloat())
        view.draw(c)
        c.restore()
    }
}
