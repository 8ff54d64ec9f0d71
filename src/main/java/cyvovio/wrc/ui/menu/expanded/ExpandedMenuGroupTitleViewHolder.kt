/*
 * Holds one inflated section header row and shows the section's title on bind. The title view is
 * looked up once, on first use.
 */
package cyvovio.wrc.ui.menu.expanded

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cyvovio.wrc.R
import cyvovio.wrc.config.Menu

class ExpandedMenuGroupTitleViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.menu_expanded_section, parent, false)) {

    private val title : TextView by lazy { itemView.findViewById<TextView>(com.worldrx.R.id.title) }

    fun bind(menuSection: Menu.UiSection) {
        title.setText(menuSection.section.title)
    }

}
