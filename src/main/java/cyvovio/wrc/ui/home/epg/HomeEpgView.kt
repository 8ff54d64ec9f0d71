/*
 * Shows a scrollable programme guide for the home screen. It polls the EPG feed every 30 seconds
 * while the view is attached and its lifecycle is resumed, then flattens the parsed assets into
 * Day, RallyDay and Event items for HomeEpgAdapter. Attaching and ON_RESUME both start polling,
 * while ON_PAUSE and detaching stop it. Changes in the feed's live state go through
 * liveStateObservable to show or hide the live button, which scrolls the list to the next event
 * when tapped. Each emission of the app's epgAssetReminder stream redraws the whole list.
 */
package cyvovio.wrc.ui.home.epg

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import cyvovio.wrc.R
import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.getApp
import cyvovio.wrc.io.network.HttpManager
import cyvovio.wrc.io.network.RequestPackage
import cyvovio.wrc.io.parser.json.EpgParser
import cyvovio.wrc.io.pojo.Epg
import cyvovio.wrc.ui.base.stickyheader.StickyHeaderItemDecoration
import cyvovio.wrc.ui.home.epg.HomeEpgAdapter.Day
import cyvovio.wrc.ui.home.epg.HomeEpgAdapter.Event
import cyvovio.wrc.ui.home.epg.HomeEpgAdapter.Item
import cyvovio.wrc.ui.home.epg.HomeEpgAdapter.RallyDay

import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.chrono.ISOChronology

class HomeEpgView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LifecycleObserver {

    val close: View by lazy { findViewById<View>(com.worldrx.R.id.close) }

    private val recyclerView: RecyclerView by lazy { findViewById<RecyclerView>(com.worldrx.R.id.recyclerView) }

    private val adapter = HomeEpgAdapter(AnalyticsProvider.Page.Home)

    /**
     * Holds the live state from the last poll, so the subject below emits only when that state
     * changes.
     */
    var isLive: Boolean = false
    val liveStateObservable: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Kept apart from compositeDisposable, though onDetachedFromWindow clears both of them.
     */
    private val epgAssetReminderCompositeDisposable = CompositeDisposable()

    private var smoothScroller: RecyclerView.SmoothScroller = object : LinearSmoothScroller(context) {
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
            // Gives milliseconds per pixel. At 480 dpi that is 20/480 ≈ 0.042 ms, so a 1000-pixel
            // scroll takes about 42 ms.
            return 20f / displayMetrics?.densityDpi!!
        }

        override fun onTargetFound(targetView: View, state: RecyclerView.State, action: Action) {
            super.onTargetFound(targetView, state, action)
            // The item decorations are invalidated so the sticky header is computed again for the
            // position the scroll lands on.
            recyclerView.invalidateItemDecorations()
        }

        override fun getVerticalSnapPreference(): Int {
            // Puts the target item at the top of the list instead of scrolling only far enough to
            // bring it into view.
            return SNAP_TO_START
        }
    }

    private val compositeDisposable = CompositeDisposable()
    private var epgDisposable: Disposable? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.home_epg_view, this, true)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(StickyHeaderItemDecoration(adapter))
        findViewById<ImageView>(R.id.live).setOnClickListener {
            scrollToNextEvent()
            it.context.getApp().analyticsManager.onUserAction(AnalyticsProvider.UserAction.EpgViewLive)
        }
        // isLive is still false at this point, so the button starts hidden until a poll reports
        // that the feed is live.
        findViewById<ImageView>(R.id.live).visibility = if (isLive) View.VISIBLE else View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        loadEpg()
        compositeDisposable.add(liveStateObservable.subscribe { isLive ->
            findViewById<ImageView>(R.id.live).visibility = if (isLive) View.VISIBLE else View.GONE
        })
        epgAssetReminderCompositeDisposable.add(
            context.getApp().epgAssetReminder.subscribe {
                adapter.notifyDataSetChanged()
            })
    }

    private fun loadEpg() {
        // Both attaching and ON_RESUME call this method, so any running poll is disposed first to
        // keep two polls from running at once.
        if (epgDisposable?.isDisposed == false) {
            epgDisposable?.dispose()
        }

        // With an initial delay of 0, the first fetch starts at once and later fetches follow
        // every 30 seconds.
        epgDisposable = Observable.interval(0, 30, TimeUnit.SECONDS)
            .flatMap {
                context.getApp().configManager.config().toObservable()
            }
            .flatMap { config ->
                HttpManager(RequestPackage(url = config.url("epg")), context)
                    .get()
                    .toObservable()
            }
            .map { result ->
                EpgParser().parse(result)
            }
            // a failed load ends this poll only: the next one follows after the interval
            .retryWhen { it.delay(30, TimeUnit.SECONDS) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ epg ->
                epg?.let {
                    if (isLive != it.isLive()) {
                        isLive = it.isLive()
                        liveStateObservable.onNext(isLive)
                    }
                    // Each successful poll replaces the whole item list.
                    adapter.items = convert(it)
                }
            }, {
            })
    }

    override fun onDetachedFromWindow() {
        compositeDisposable.clear()
        epgAssetReminderCompositeDisposable.clear()
        epgDisposable?.dispose()
        super.onDetachedFromWindow()
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    private fun onActivityResume() {
        loadEpg()
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
    private fun onActivityPause() {
        epgDisposable?.dispose()
        epgDisposable = null
    }

    fun scrollToNextEvent() {
        // Finds the last Event whose end time has passed. For example, with [Day, RallyDay, E1
        // ended, E2 ended, E3 upcoming], this gives 3 and the target becomes 2. If no event has
        // ended, the result is -1, then -2, and the method returns without scrolling.
        var nextEventPosition = adapter.items.indexOfLast {
            (it is Event && it.asset?.end?.isBeforeNow == true)
        }
        // scroll to the item just above the last finished event
        nextEventPosition -= 1
        if (nextEventPosition < 0) {
            return
        }
        smoothScroller.targetPosition = nextEventPosition
        recyclerView.layoutManager?.startSmoothScroll(smoothScroller)
    }

    private fun convert(epg: Epg): List<Item> {
        val items: MutableList<Item> = mutableListOf()
        val assetsPerDay: MutableMap<LocalDate, List<Epg.Asset>> = mutableMapOf()

        // Gives the number of assets in each rally day, in the order of eventDays. The loop below
        // uses these counts to place the rally-day boundaries.
        val assetsPerRallyDay = epg.eventDays.map { it.spottChannel.assets.size }

        // Groups assets by their start date in the device's default time zone. mutableMapOf keeps
        // insertion order, so dates appear in the order of their first asset.
        epg.assets().forEach { asset ->
            val startDate = asset.start
                .withChronology(ISOChronology.getInstance(DateTimeZone.getDefault()))
                .toLocalDate()
            val list: MutableList<Epg.Asset> = (assetsPerDay[startDate] ?: emptyList()).toMutableList()
            list.add(asset)
            assetsPerDay[startDate] = list
        }

        var rallyDayCounter = 0
        var assetCount = 0
        val days = assetsPerDay.keys
        days.forEach { day ->
            assetsPerDay[day]?.let { assets ->
                if (assets.isEmpty()) {
                    return@forEach
                }

                items.add(Day(day))

                assets.forEach { asset ->
                    if (assetCount == 0) {
                        // A RallyDay header is added at the start of each rally day, numbered from
                        // 1.
                        items.add(RallyDay(rallyDayCounter + 1))
                    }

                    items.add(convert(asset))

                    assetCount += 1
                    // Rally days are counted across dates. With counts [2, 3] and five assets, the
                    // first two fall under RallyDay(1) and the next three under RallyDay(2). A
                    // date change in the middle of a rally day adds a Day header without a new
                    // RallyDay header.
                    if (assetCount == assetsPerRallyDay[rallyDayCounter]) {
                        rallyDayCounter += 1
                        assetCount = 0
                    }
                }
            }
        }
        return items
    }

    private fun convert(asset: Epg.Asset): Event {
        return Event(asset)
    }
}
