/*
 * Feeds a RecyclerView with a flat list of day headers, rally-day rows and programme events, and
 * also acts as the sticky-header source. Each Item carries its ViewType, whose id picks the holder
 * in onCreateViewHolder, and the holder type picks the cast in onBindViewHolder. Sticky headers
 * reuse the day holder, and the header for any row is the nearest Day at or before it.
 */
package cyvovio.wrc.ui.home.epg

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.io.pojo.Epg
import cyvovio.wrc.ui.base.EmptyViewHolder
import cyvovio.wrc.ui.base.stickyheader.StickyHeaderAdapter

import org.joda.time.LocalDate

class HomeEpgAdapter(private val page: AnalyticsProvider.Page) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
	StickyHeaderAdapter {
	/**
	 * Each assignment replaces the whole list and refreshes every row, with no diffing.
	 */
	var items: List<Item> = emptyList()
		set(value) {
			field = value

			notifyDataSetChanged()
		}

	override fun getItemCount(): Int = items.size

	override fun getItemViewType(position: Int): Int {
		return items[position].viewType.id
	}

	override fun onCreateStickyHeaderViewHolder(parent: RecyclerView, position: Int): RecyclerView.ViewHolder {
		// Always builds a day holder whatever the position, so only Day positions may be passed
		// here.
		return onCreateViewHolder(parent, ViewType.Day.id)
	}

	override fun onBindStickyHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		// Goes through the normal bind, which casts items[position] to Day, so a non-Day position
		// throws.
		onBindViewHolder(holder, position)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		// Unknown ids get an EmptyViewHolder, which onBindViewHolder leaves unbound.
		return when (viewType) {
			ViewType.Day.id -> HomeEpgDayViewHolder(parent)
			ViewType.Event.id -> HomeEpgEventViewHolder(parent, page)
			ViewType.RallyDay.id -> HomeEpgRallyDayViewHolder(parent)
			else -> EmptyViewHolder(parent.context)
		}
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		when (holder) {
			is HomeEpgDayViewHolder -> holder.bind(items[position] as Day)
			is HomeEpgEventViewHolder -> holder.bind(items[position] as Event)
			is HomeEpgRallyDayViewHolder -> holder.bind(items[position] as RallyDay)
		}
	}

	// Walks back to the nearest day header, falling back to the first position
	override fun getHeaderPositionForItem(itemPosition: Int): Int {
		// Example: items [Day, Event, Event] at position 2 checks 2, 1, 0 and returns 0. A
		// negative position, or no Day before the row, also returns 0.
		var currentPosition = itemPosition

		if (currentPosition >= 0) {
			do {
				if (isHeader(currentPosition)) {
					return currentPosition
				}

				currentPosition -= 1
			} while (currentPosition >= 0)
		}

		return 0
	}

	override fun isHeader(itemPosition: Int): Boolean {
		return items[itemPosition].viewType == ViewType.Day
	}

	/**
	 * Ids must stay distinct, because they are the view types that select the holder.
	 */
	enum class ViewType(val id: Int) {
		Day(0),
		Event(1),
		RallyDay(2)
	}

	abstract class Item(val viewType: ViewType)
	data class Day(val date: LocalDate) : Item(ViewType.Day)
	data class RallyDay(val day: Int) : Item(ViewType.RallyDay)
	data class Event(val asset: Epg.Asset) : Item(ViewType.Event)
}
