/*
 * Pager adapter that inflates one calendar card per rally item and fills it with a header image,
 * sponsor logo, date range and name, then a content block picked by the item's status type. The
 * list is replaced wholesale through the items setter, which notifies the pager. getItemPosition
 * answers POSITION_NONE, so after each change every existing page is destroyed and rebuilt. Each
 * page object is the inflated view itself, which is what isViewFromObject compares.
 */
package cyvovio.wrc.ui.home.rally.calendar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.squareup.picasso.Picasso
import cyvovio.wrc.R
import cyvovio.wrc.io.pojo.Calendar
import cyvovio.wrc.io.pojo.Epg
import cyvovio.wrc.ui.view.CountdownView
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class CalendarAdapter : PagerAdapter() {

    var items = listOf<Calendar.Item>()
        set(value) {
            // The field is assigned before notifyDataSetChanged so getCount and instantiateItem
            // already see the new list.
            field = value
            notifyDataSetChanged()
        }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context).inflate(R.layout.calendar_item, container, false)
        bind(view, items[position])
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes the pager rebuild every page after a data change instead of keeping
        // stale cards.
        return PagerAdapter.POSITION_NONE
    }

    private fun bind(view: View, cal: Calendar.Item) {
        val date = view.findViewById<TextView>(R.id.date)
        val rallyName = view.findViewById<TextView>(R.id.rallyName)
        val image = view.findViewById<ImageView>(R.id.image)
        val sponsor = view.findViewById<ImageView>(R.id.sponsor)

        Picasso.get().load(cal.images.format16x9._160x90).into(image)

        // With no logo URL a transparent drawable is set, so the sponsor slot shows nothing.
        cal.sponsorLogoUrl?.let {
            Picasso.get().load(it).into(sponsor)
        } ?: run {
            sponsor.setImageResource(R.drawable.transparent)
        }

        val start = cal.start()
        val end = cal.end()
        // The start shows only its day of month and the end its full dd.MM.yy date, e.g. start day
        // 03 and end 05.06.yy give "03. - 05.06.yy"; if either date is missing the text is empty.
        date.text = if (start != null && end != null) start.toString("dd.") + " - " + end.toString("dd.MM.yy") else ""

        rallyName.text = cal.name

        bindContent(view, cal)
    }

    private fun bindContent(view: View, cal: Calendar.Item) {
        // Cleared first so the card holds exactly one status block.
        view.findViewById<LinearLayout>(R.id.content).removeAllViews()

        val inflater = LayoutInflater.from(view.context)

        // Used as an expression, so every status type must be matched; Postponed and Cancelled
        // inflate fixed layouts with no extra binding.
        val contentView = when (cal.status.type()) {
            Calendar.Item.Status.Type.Live -> inflater.inflate(
                R.layout.calendar_item_live,
                view.findViewById(R.id.content),
                false
            )
                .also { view ->
                    bindContentLive(view, cal)
                }
            Calendar.Item.Status.Type.Pre -> inflater.inflate(
                R.layout.calendar_item_pre,
                view.findViewById(R.id.content),
                false
            )
                .also { view ->
                    bindContentPre(view, cal)
                }
            Calendar.Item.Status.Type.Post -> inflater.inflate(
                R.layout.calendar_item_post,
                view.findViewById(R.id.content),
                false
            )
                .also { view ->
                    bindContentPost(view, cal)
                }
            Calendar.Item.Status.Type.Postponed -> inflater.inflate(
                R.layout.calendar_item_postponed,
                view.findViewById(R.id.content),
                false
            )


            Calendar.Item.Status.Type.Cancelled -> inflater.inflate(
                R.layout.calendar_item_cancelled,
                view.findViewById(R.id.content),
                false
            )
        }

        contentView?.apply { view.findViewById<LinearLayout>(R.id.content).addView(this) }
    }

    private fun bindContentLive(view: View, cal: Calendar.Item) {
        val timezone = view.findViewById<TextView>(R.id.time)
        // Only a whole-hour offset string parses; anything else leaves the time label unset, and
        // the clock falls back to UTC unused.
        val tz = cal.timezone.toIntOrNull()
        val dateTimeZone = tz?.let {
            DateTimeZone.forOffsetHours(tz)
        }
        val now = DateTime.now(dateTimeZone ?: DateTimeZone.UTC).toString("HH:mm")

        tz?.let {
            // The sign comes from the string itself: "2" gives "14:05 UTC+2" and "-3" gives "09:05
            // UTC-3".
            timezone.text = if (tz >= 0) "$now UTC+${cal.timezone}" else "$now UTC${cal.timezone}"
        }
    }

    private fun bindContentPre(view: View, cal: Calendar.Item) {
        val countdown = view.findViewById<CountdownView>(R.id.countdownView)
        // Counts down to the first event day's first channel asset start, and falls back to the
        // item's own start when any link in that chain is null.
        countdown.date = cal.eventDays.firstOrNull()?.spottChannel?.assets?.firstOrNull()?.start
            ?: cal.start()
    }

    private fun bindContentPost(view: View, cal: Calendar.Item) {
        val winner = view.findViewById<TextView>(R.id.winner)
        val winnerTitle = view.findViewById<TextView>(R.id.winnerTitle)

        // Without a winner both labels become INVISIBLE rather than GONE, so the card keeps its
        // height.
        cal.winner?.also {
            winner.visibility = View.VISIBLE
            winnerTitle.visibility = View.VISIBLE
            winner.text = "${it.firstName} ${it.lastName}"
        } ?: run {
            winner.visibility = View.INVISIBLE
            winnerTitle.visibility = View.INVISIBLE
        }
    }

}
