/*
 * Holds one inflated menu item row and shows the item's icon and title. On bind it tints both with
 * the selected colour or with white, depending on whether the item's id matches the selected item.
 */
package cyvovio.wrc.ui.menu.expanded

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.subjects.PublishSubject

import cyvovio.wrc.R
import cyvovio.wrc.config.Menu

class ExpandedMenuItemViewHolder(parent: ViewGroup, clicks: PublishSubject<Menu.UiItem>? = null ) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.menu_expanded_item, parent, false))
{
    private val icon  : ImageView by lazy { itemView.findViewById<ImageView>(R.id.icon) }
    private val title : TextView by lazy { itemView.findViewById<TextView>(com.worldrx.R.id.title) }

    private val colorSelected   = ContextCompat.getColor(parent.context, R.color.menu_text_selected)
    private val colorUnselected = Color.WHITE

    init {
        // Set once per holder, this reads the tag that bind writes, so a click emits whichever
        // item is bound now. It does nothing when no subject was given.
        itemView.setOnClickListener {
            clicks?.onNext(it.tag as Menu.UiItem)
        }
    }

    fun bind(menuItem: Menu.UiItem, selectedItem : Menu.UiItem?) {
        // A null selection leaves every row unselected.
        val selected = menuItem.item.id==selectedItem?.item?.id

        itemView.tag = menuItem
        itemView.isSelected = selected
        icon.setImageResource(menuItem.item.icon)
        title.setText(menuItem.item.title)
        icon.setColorFilter(if (selected) colorSelected else colorUnselected)
        title.setTextColor(if (selected) colorSelected else colorUnselected)

    }
}
