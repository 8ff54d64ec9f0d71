/*
 * Flattens the expanded menu config into one list where each section is followed by its items, for
 * example [A, a1, a2, B, b1], and serves it as two view types: section titles and clickable items.
 * All item holders share the clicks subject. The adapter keeps the one selected item, and
 * setSelection swaps it and rebinds only the old and new rows so that they recolour.
 */
package cyvovio.wrc.ui.menu.expanded

import android.annotation.SuppressLint
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.subjects.PublishSubject

import cyvovio.wrc.config.Menu
import cyvovio.wrc.ui.base.EmptyViewHolder

@SuppressLint("CheckResult")
class ExpandedMenuAdapter(private val clicks: PublishSubject<Menu.UiItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Matched by item id, not by reference; null means no row is highlighted.
     */
    private var selectedItem : Menu.UiItem? = null
    val data = ArrayList<Any>()

    init {
        Menu.Config.expanded().forEach { section ->
            data.add(section)
            data.addAll(section.items)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = data[position]
        return when (item) {
            is Menu.UiItem    -> ExpandedMenuType.MenuItem
            is Menu.UiSection -> ExpandedMenuType.Section
            else              -> ExpandedMenuType.Unknown
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when(viewType) {
        ExpandedMenuType.Section     -> ExpandedMenuGroupTitleViewHolder(parent)
        ExpandedMenuType.MenuItem    -> ExpandedMenuItemViewHolder(parent, clicks)
        else                         -> EmptyViewHolder(parent.context)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Unknown entries get an EmptyViewHolder and no binding. The casts rely on getItemViewType
        // having picked the holder for this same entry.
        val data = data[position]
        when (holder) {
            is ExpandedMenuGroupTitleViewHolder -> holder.bind(data as Menu.UiSection)
            is ExpandedMenuItemViewHolder -> holder.bind(data as Menu.UiItem, selectedItem)
        }
    }

    fun setSelection(menuItem: Menu.UiItem?) {
        // must be selectable
        if (menuItem?.selectable == false) {
            return
        }

        // get the index of the old menu to update
        val oldIndex : Int? = selectedItem?.run { getIndexOfSelection(this) }

        // get the index of the new menu to update
        val newIndex : Int? = menuItem?.run { getIndexOfSelection(this) }

        // Both indices are found before the swap so that the previous row can be rebound as
        // unselected. A null menuItem passes the check above and clears the selection.
        selectedItem = menuItem

        // notify selection change
        oldIndex?.apply { notifyItemChanged(this) }
        newIndex?.apply { notifyItemChanged(this) }
    }

    private fun getIndexOfSelection(selection: Menu.UiItem) = data.indexOfFirst { data ->
        val menuItem = data as? Menu.UiItem
        // Sections never match, and when ids repeat the first matching entry wins.
        menuItem?.item?.id == selection.item.id
    }
}
