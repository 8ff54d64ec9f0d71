/*
 * What StickyHeaderItemDecoration asks of a list's adapter: the header for each item, and how to
 * build and bind that header's view.
 */
package cyvovio.wrc.ui.base.stickyheader

import androidx.recyclerview.widget.RecyclerView

interface StickyHeaderAdapter {
    fun getHeaderPositionForItem(itemPosition: Int): Int

    fun isHeader(itemPosition: Int): Boolean

    fun onCreateStickyHeaderViewHolder(parent: RecyclerView, position: Int): RecyclerView.ViewHolder

    fun onBindStickyHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int)
}
