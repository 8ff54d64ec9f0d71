/*
 * Shows the details of one calendar entry: its date span, name and image, plus a status block that
 * differs for live, upcoming and finished events. Data arrives two ways: from the app-wide details
 * stream subscribed in onViewCreated, and from the listener's loadData. Each arrival rebinds the
 * whole view. The listener must be set before the view is created for its data to show. Both the
 * listener and the subscription are dropped when the view is destroyed.
 */
package cyvovio.wrc.ui.epg

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso
import io.reactivex.disposables.CompositeDisposable
import cyvovio.wrc.R
import cyvovio.wrc.getApp
import cyvovio.wrc.io.pojo.Epg
import cyvovio.wrc.ui.view.CountdownView
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class EpgDetailsFragment : Fragment(R.layout.fragment_epg_item_details) {

    private var listener: EpgDetailsListener? = null
    private val compositeDisposable = CompositeDisposable()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every emission rebinds the view, and the subscription is kept so onDestroyView can
        // dispose it.
        context?.getApp()?.epgDetails?.subscribe { setDataToView(view, it) }?.let(compositeDisposable::add)
        // Applied right after subscribing, so a later stream emission replaces what the listener
        // supplied.
        listener?.loadData()?.let { setDataToView(view, it) }
    }

    private fun setDataToView(view: View, epg: Epg) {
        view.isVisible = true
        val date: TextView = view.findViewById(com.worldrx.R.id.date)
        val rallyName: TextView = view.findViewById(R.id.rallyName)
        val image: ImageView = view.findViewById(R.id.image)
        Picasso.get().load(epg.images.format16x9._160x90).into(image)
        val start = epg.start()
        val end = epg.end()
        // The start shows only its day, so a span reads as the start day, a dash, then the end's
        // full day.month.year. If either bound is missing, the date line is blanked.
        val daysString = if (start != null && end != null) {
            start.toString("dd.") + " - " + end.toString("dd.MM.yy")
        } else {
            ""
        }
        date.text = daysString
        rallyName.text = epg.name
        bindContent(view, epg)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        listener = null
        compositeDisposable.clear()
    }

    private fun bindContent(view: View, epg: Epg) {
        // Cleared first because the view can be bound more than once, and each bind adds a new
        // status block.
        view.findViewById<LinearLayout>(R.id.content).removeAllViews()
        val inflater = LayoutInflater.from(view.context)

        val contentView: View = when (epg.status.type()) {
            Epg.Status.Type.Live -> {
                inflater.inflate(R.layout.calendar_item_live, view.findViewById<LinearLayout>(R.id.content), false)
                        .also { bindContentLive(it, epg) }
            }
            Epg.Status.Type.Pre -> {
                inflater.inflate(R.layout.calendar_item_pre, view.findViewById<LinearLayout>(R.id.content), false)
                        .also { bindContentPre(it, epg) }
            }
            Epg.Status.Type.Post -> {
                inflater.inflate(R.layout.calendar_item_post, view.findViewById<LinearLayout>(R.id.content), false)
                        .also { bindContentPost(it, epg) }
            }
        }
        view.findViewById<LinearLayout>(R.id.content).addView(contentView)
    }

    private fun bindContentLive(view: View, cal: Epg) {
        val time: TextView = view.findViewById(R.id.time)
        // An offset that does not parse as an integer falls back to zero hours.
        val offsetHours = cal.timezone.toIntOrNull() ?: 0
        val zone = DateTimeZone.forOffsetHours(offsetHours) ?: DateTimeZone.UTC
        val now = DateTime.now(zone).toString("HH:mm")
        // Example: timezone "2" gives "UTC+2", while "-3" already carries its sign and gives
        // "UTC-3".
        val tz = (if (offsetHours >= 0) "UTC+" else "UTC") + cal.timezone
        time.text = "$now $tz"
    }

    private fun bindContentPre(view: View, epg: Epg) {
        val countdown = view.findViewById<CountdownView>(R.id.countdownView)
        countdown.date = epg.start()
    }


    private fun bindContentPost(view: View, cal: Epg) {
        val winner = view.findViewById<TextView>(R.id.winner)
        winner.text = cal.winner?.let { "${it.firstName} ${it.lastName}" } ?: ""
    }

    fun setEpgDetailsListener(l: EpgDetailsListener) {
        listener = l
    }
}
