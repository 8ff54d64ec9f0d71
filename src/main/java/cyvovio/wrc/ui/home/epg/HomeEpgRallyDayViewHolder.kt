/*
 * Shows a rally-day header row by writing the bound day number into its text view, so a day of 2
 * reads "Day 2".
 */
package cyvovio.wrc.ui.home.epg

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cyvovio.wrc.R

class HomeEpgRallyDayViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.home_epg_rally_day, parent, false)) {
    private val dayTextView by lazy { itemView.findViewById<TextView>(R.id.day) }

    fun bind(rallyDay: HomeEpgAdapter.RallyDay) {
        dayTextView.text = "Day ${rallyDay.day}"
    }
}
