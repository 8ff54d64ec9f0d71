/*
 * Draws a faint divider in the gap above each section header except the first, using the adapter's
 * view types to find headers. getItemOffsets reserves space pixels above such headers, and onDraw
 * paints the divider across the full width at the middle of that gap. Both skip everything when
 * the drawable cannot be loaded.
 */
package cyvovio.wrc.ui.menu.expanded

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cyvovio.wrc.R
import cyvovio.wrc.dp2px

class ExpandedMenuDividerItemDecoration(context: Context, private val adapter: ExpandedMenuAdapter) : RecyclerView.ItemDecoration() {
    private val divider : Drawable? = ContextCompat.getDrawable(context, R.drawable.menu_divider)?.apply {
        // Integer division gives an alpha of 63 out of 255.
        alpha = 255 / 4
    }

    private val space = 30.dp2px()

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        divider ?: return

        parent.run {
            (0 until childCount).forEach { index ->
                val childView = getChildAt(index)
                val adapterPosition = getChildAdapterPosition(childView)
                if (adapterPosition != 0 && this@ExpandedMenuDividerItemDecoration.adapter.getItemViewType(adapterPosition) == ExpandedMenuType.Section) {
                    val params = childView.layoutParams as RecyclerView.LayoutParams
                    // The divider starts half the reserved gap above the header's top margin. For
                    // example, with space 90 and no margin, its top sits 45 px above the header.
                    val top = childView.top - params.topMargin - space / 2
                    val bottom = top + divider.intrinsicHeight
                    divider.setBounds(0, top, width, bottom)
                    divider.draw(c)
                }
            }
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        divider ?: return

        val adapterPosition = parent.getChildAdapterPosition(view)
        if (adapterPosition == 0) {
            return
        }

        if (adapter.getItemViewType(adapterPosition) != ExpandedMenuType.Section) {
            return
        }

        outRect.set(0, space, 0, 0)
    }
}
