/*
 * Binds one programme-guide event into a row. It classes the asset as future, live or past by
 * comparing its start and end with now, and that choice drives the text colour, the info text, the
 * live overlay, the image dimming and the progress bar. bind stores the event in itemView.tag. The
 * click listener set up in init reads it back from there to log analytics and to push the asset
 * onto the app's epgItemClick stream, so a row reacts to clicks only after bind has run.
 */
package cyvovio.wrc.ui.home.epg

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import cyvovio.wrc.R
import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.getApp
import cyvovio.wrc.io.pojo.Epg
import cyvovio.wrc.io.pojo.Video
import cyvovio.wrc.ui.view.TimeProgress
import org.joda.time.DateTime

class HomeEpgEventViewHolder(parent: ViewGroup, private val page: AnalyticsProvider.Page) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.home_epg_event, parent, false)) {

    /**
     * Each view is looked up once per holder, on first use, and then reused for every later bind.
     */
    private val image by lazy { itemView.findViewById<ImageView>(R.id.image) }
    private val title by lazy { itemView.findViewById<TextView>(com.worldrx.R.id.title) }
    private val info by lazy { itemView.findViewById<TextView>(R.id.info) }
    private val liveOverlay by lazy { itemView.findViewById<View>(R.id.liveOverlay) }
    private val timeProgress by lazy { itemView.findViewById<TimeProgress>(R.id.timeProgress) }
    private val badgePay by lazy { itemView.findViewById<View>(R.id.badge_pay) }
    private val notification by lazy { itemView.findViewById<ImageView>(R.id.notification) }

    init {
        // The listener is attached once per holder and reads the event from the tag, not from a
        // captured value, because a recycled holder shows different events over time.
        itemView.setOnClickListener { v ->
            val tagEvent = v.tag as? HomeEpgAdapter.Event

            if (tagEvent != null) {
                v.context.getApp().analyticsManager.onEpgItemClick(tagEvent.asset, page)
                v.context.getApp().epgItemClick.onNext(tagEvent.asset)
            }
        }
    }

    fun bind(e: HomeEpgAdapter.Event) {
        e.asset.adapterPosition = this.adapterPosition
        itemView.tag = e

        // isAfterNow and isBeforeNow are strict, so an event whose start or end is exactly now
        // still counts as live.
        val isFuture = e.asset.start.isAfterNow
        val isPast = e.asset.end.isBeforeNow
        val isLive = !isFuture && !isPast

        // Only future events are greyed out; live and past events use white.
        val tintColor = if (isFuture) ContextCompat.getColor(itemView.context, R.color.wrc_gray_dark) else Color.WHITE

        title.text = e.asset.alternative.title
        title.setTextColor(tintColor)
        info.setTextColor(tintColor)
        info.text = if (isFuture || isLive) {
            // startUnix and endUnix are in seconds and are multiplied by 1000 for DateTime; for
            // example 3600 becomes 3600000 ms, shown as HH:mm in the default time zone.
            val start = DateTime(e.asset.startUnix * 1000L)
            val end = DateTime(e.asset.endUnix * 1000L)
            "${start.toString("HH:mm")} - ${end.toString("HH:mm")}"
        } else "Watch Re-Live"

        liveOverlay.visibility = if (isLive) View.VISIBLE else View.GONE
        // Non-live images are dimmed to 35% opacity.
        image.alpha = if (isLive) 1f else .35f

        // Prefers the alternative 480x270 image and falls back to the content's 400x225 image only
        // when the first is missing.
        var imageSrc: String? = e.asset.alternative.image?.get("480x270")
        if (imageSrc == null) {
            imageSrc = e.asset.content.image?.get("400x225")
        }
        Picasso.get().load(imageSrc).into(image)

        if (isLive) timeProgress.show(e.asset.start, e.asset.end) else timeProgress.hide()

        // The badge is shown only for the Pay access level.
        badgePay.visibility = if (e.asset.accessLevel() != Video.AccessAuthorization.Pay) View.GONE else View.VISIBLE
        notification.visibility = View.GONE
    }

    private fun bindNotification(e: HomeEpgAdapter.Event) {
        val pushNotifications = itemView.context.getApp().pushNotificationsManager
        val isNotifiyChecked = pushNotifications.hasReminder(e.asset)
        if (e.asset.status() == Epg.AssetStatus.Pre) {
            notification.visibility = View.VISIBLE
            notification.setImageResource(if (isNotifiyChecked) R.drawable.ic_baseline_notifications_active_24 else R.drawable.ic_baseline_notifications_none_24)
            notification.setOnClickListener {
                if (isNotifiyChecked) pushNotifications.removeReminder(e.asset)
                else pushNotifications.createReminder(e.asset)

                itemView.context.getApp().epgAssetReminder.onNext(e.asset)
            }
        } else {
            notification.visibility = View.GONE
            if (isNotifiyChecked) pushNotifications.removeReminder(e.asset)
        }
    }
}
