/*
 * Shows a programme guide list that reloads every 30 seconds while the fragment is resumed. It
 * groups events under date headers and numbered day headers, and scrolls to a position once. Data
 * flows from onResume through loadData: config, HTTP fetch, EpgParser, main thread, then convert
 * into adapter items. Each parsed guide is also published to the app's epgDetails, and
 * scrollToEvent follows. Polling lives in compositeDisposable, cleared on pause and view
 * destruction; the reminder subscription lives from attach to detach and refreshes the list
 * whenever reminders emit.
 */
package cyvovio.wrc.ui.epg

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_epg.*
import cyvovio.wrc.R
import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.getApp
import cyvovio.wrc.io.network.HttpManager
import cyvovio.wrc.io.network.RequestPackage
import cyvovio.wrc.io.parser.json.EpgParser
import cyvovio.wrc.io.pojo.Epg
import cyvovio.wrc.ui.base.stickyheader.StickyHeaderItemDecoration
import cyvovio.wrc.ui.home.epg.HomeEpgAdapter
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.chrono.ISOChronology

class EpgFragment : Fragment(R.layout.fragment_epg) {
    private val adapter = HomeEpgAdapter(AnalyticsProvider.Page.Live)
    private val compositeDisposable = CompositeDisposable()
    /**
     * Kept apart from compositeDisposable so clearing on pause or onDestroyView does not drop the
     * reminder subscription.
     */
    private val epgAssetReminderCompositeDisposable = CompositeDisposable()
    private var smoothScroller: RecyclerView.SmoothScroller? = null
    /**
     * Set after the first parsed guide, so the 30-second refreshes never move the list again.
     */
    private var firstTimeScrolled = false
    /**
     * A value of -1 means no position was given; any other value is an adapter position used for
     * the first scroll instead of the computed one.
     */
    var epgPositionFromHomeEpg = -1

    override fun onAttach(context: Context) {
        super.onAttach(context)
        epgAssetReminderCompositeDisposable.add(requireContext().getApp().epgAssetReminder.subscribe { adapter.notifyDataSetChanged() })
    }

    override fun onDetach() {
        epgAssetReminderCompositeDisposable.clear()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(StickyHeaderItemDecoration(adapter))
        // SNAP_TO_START brings the target to the top; the decorations are invalidated once the
        // target is found so the sticky header redraws for the new top item.
        smoothScroller = object : LinearSmoothScroller(context) {
            override fun getVerticalSnapPreference() = SNAP_TO_START
            override fun onTargetFound(targetView: View, state: RecyclerView.State, action: Action) {
                super.onTargetFound(targetView, state, action)
                recyclerView.invalidateItemDecorations()
            }
        }
    }

    override fun onDestroyView() {
        compositeDisposable.clear()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun onPause() {
        super.onPause()
        compositeDisposable.clear()
    }

    private fun loadData() {
        loadingProgress.show()
        // An initial delay of 0 makes the first load start at once; each tick reads the config
        // again, so the "epg" URL follows the current config.
        val epgObservable = Observable.interval(0, 30, TimeUnit.SECONDS)
                .flatMap {
                    context?.getApp()?.configManager?.config()?.toObservable()
                }
                .flatMap {
                    HttpManager(RequestPackage(it.url("epg")), context).get().toObservable()
                }
                .map {
                    EpgParser().parse(it)
                }
                // a failed load ends this poll only: the next one follows after the interval
                .retryWhen { it.delay(30, TimeUnit.SECONDS) }
        // Network and parsing run on the io scheduler; results are delivered on the main thread
        // because they touch views and the adapter.
        val subscription = epgObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ epg: Epg? ->
                    loadingProgress.hide()
                    epg?.let {
                        adapter.items = convert(it)
                        context?.getApp()?.epgDetails?.onNext(it)
                        scrollToEvent()
                    }
                }, { _: Throwable? ->
                })
        compositeDisposable.add(subscription)
    }

    /**
     * The first loop buckets assets by local date; the second emits Day and RallyDay headers.
     * Example: eventDays asset counts [2,3] and dates D1 (a1,a2,a3), D2 (a4,a5) give Day(D1),
     * RallyDay(1), a1, a2, RallyDay(2), a3, Day(D2), a4, a5.
     */
    private fun convert(epg: Epg): List<HomeEpgAdapter.Item> {
        val items = ArrayList<HomeEpgAdapter.Item>()
        // LinkedHashMap keeps dates in the order assets() first yields them.
        val map = LinkedHashMap<LocalDate, MutableList<Epg.Asset>>()
        val sameDaysEventCount = epg.eventDays.map { it.spottChannel.assets.size }
        var count = 0
        var day = 0
        for (asset in epg.assets()) {
            // Converted to the device's default zone, so the grouping follows the local calendar.
            val key = asset.start.withChronology(ISOChronology.getInstance(DateTimeZone.getDefault())).toLocalDate()
            val value = map[key] ?: emptyList()
            val mutableList = value.toMutableList()
            mutableList.add(asset)
            map[key] = mutableList
        }
        for (date in map.keys) {
            val assets = map[date] ?: continue
            if (assets.isEmpty()) continue
            items.add(HomeEpgAdapter.Day(date))
            for (asset in assets) {
                // A RallyDay header starts each run of sameDaysEventCount[day] events, whatever
                // the date boundaries.
                if (count == 0) items.add(HomeEpgAdapter.RallyDay(day + 1))
                items.add(convert(asset))
                count += 1
                if (count == sameDaysEventCount[day]) {
                    day++
                    count = 0
                }
            }
        }
        return items
    }

    private fun convert(asset: Epg.Asset): HomeEpgAdapter.Event {
        return HomeEpgAdapter.Event(asset)
    }

    private fun scrollToEvent() {
        if (!firstTimeScrolled) {
            // Find the last event that has already ended and scroll to the item just above it
            val beforeNowPosition = adapter.items
                    .indexOfLast { (it as? HomeEpgAdapter.Event)?.asset?.end?.isBeforeNow == true }
            // With no ended event, indexOfLast gives -1 and start is -2, so no computed scroll
            // happens. A target of 0 or more needs an ended event at index 1 or later.
            val start = beforeNowPosition - 1
            if (start >= 0 && epgPositionFromHomeEpg == -1) {
                smoothScroller?.targetPosition = start
                recyclerView.layoutManager?.startSmoothScroll(smoothScroller)
            }
            // Set even when no scroll happened, so later reloads never retry.
            firstTimeScrolled = true
            if (epgPositionFromHomeEpg != -1) {
                smoothScroller?.targetPosition = epgPositionFromHomeEpg
                recyclerView.layoutManager?.startSmoothScroll(smoothScroller)
            }
        }

    }
}
