/*
 * Shows a Day item as an English weekday name and an upper-cased day-and-month label.
 */
package cyvovio.wrc.ui.home.epg

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import cyvovio.wrc.R

class HomeEpgDayViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
	LayoutInflater.from(parent.context).inflate(R.layout.home_epg_day, parent, false)
) {
	/**
	 * Looked up once per holder on first bind and reused when the holder is recycled.
	 */
	private val dateView: TextView by lazy {
		itemView.findViewById(com.worldrx.R.id.date)
	}

	private val weekdayView: TextView by lazy {
		itemView.findViewById(R.id.weekday)
	}

	fun bind(day: HomeEpgAdapter.Day) {
		// The fixed English locale keeps both labels in English whatever the device locale is.
		val weekday = day.date.toString("EEEE", Locale.ENGLISH)
		// The day is not zero-padded and the short month is upper-cased, e.g. the 5th of March
		// gives "5 MAR".
		val date = "${day.date.dayOfMonth} ${day.date.toString("MMM", Locale.ENGLISH).uppercase(Locale.ENGLISH)}"

		dateView.text = date
		weekdayView.text = weekday
	}
}
