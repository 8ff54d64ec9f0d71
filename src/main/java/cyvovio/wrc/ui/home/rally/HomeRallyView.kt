/*
 * Shows a rally calendar pager and a ranking pager whose pages stay in step, filled from a
 * calendar fetched each time the view is attached to a window. The constructor inflates the
 * layout, attaches both adapters, hides the error view, ties the line indicator to the calendar
 * pager and registers an analytics listener. Attaching starts loadCalendar, which reads the
 * endpoint from config, downloads and parses the calendar on the io scheduler, then applies it on
 * the main thread. The CompositeDisposable cd is shared by loading and detaching, so a detach
 * disposes a pending load before its callback can touch the views.
 */
package cyvovio.wrc.ui.home.rally

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.viewpager.widget.ViewPager
import com.viewpagerindicator.LinePageIndicator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import cyvovio.wrc.R
import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.app
import cyvovio.wrc.io.network.HttpManager
import cyvovio.wrc.io.network.RequestPackage
import cyvovio.wrc.io.parser.json.CalendarParser
import cyvovio.wrc.io.pojo.Calendar
import cyvovio.wrc.ui.base.ErrorView
import cyvovio.wrc.ui.base.pager.SyncViewPagerManager
import cyvovio.wrc.ui.home.rally.calendar.CalendarAdapter
import cyvovio.wrc.ui.home.rally.ranking.RankingAdapter

class HomeRallyView : FrameLayout {
    private val calendarAdapter = CalendarAdapter()

    private val rankingAdapter = RankingAdapter()

    private val cd = CompositeDisposable()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.home_rally_view, this)

        findViewById<ViewPager>(R.id.calendar).adapter = calendarAdapter
        ranking.adapter = rankingAdapter

        findViewById<ErrorView>(R.id.errorView).visibility = View.GONE

        findViewById<LinePageIndicator>(R.id.pagerIndicator).setViewPager(findViewById(R.id.calendar))

        setPagerSelectionForAnalytics()

        // keeps the calendar and ranking pagers on the same page
        SyncViewPagerManager(arrayOf<ViewPager>(findViewById(R.id.calendar), ranking))
    }

    /**
     * Lazy because property initialisers run before the constructor body, so an eager findViewById
     * would search before the layout is inflated and fail on this non-null type.
     */
    private val ranking: ViewPager by lazy { findViewById<ViewPager>(R.id.ranking) }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Edit mode is skipped so layout previews never start a config read or network request.
        if(isInEditMode)
            return

        // Every attach starts a fresh load, so a view that is detached and re-attached fetches the
        // calendar again.
        loadCalendar()
    }

    override fun onDetachedFromWindow() {
        // clear disposes the pending load, so its subscriber never runs after detach, and leaves
        // cd usable for the next attach.
        cd.clear()

        // don't forget to call the superclass
        super.onDetachedFromWindow()
    }

    private fun setPagerSelectionForAnalytics() {
        findViewById<ViewPager>(R.id.calendar).addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Only calendar page selections are reported, with the zero-based page index.
                context.app.analyticsManager.onViewPagerSwipe(AnalyticsProvider.ViewPager.Calendar, position)
            }

        })
    }

    private fun loadCalendar() {
        findViewById<ErrorView>(R.id.errorView).hide()
        findViewById<ContentLoadingProgressBar>(R.id.loadingProgress).show()

        context.let { cxt ->
            cd.add(
                cxt.app.configManager.config().map {
                    // The endpoint comes from the config entry home_calendar; every step up to
                    // observeOn runs on the io scheduler.
                    it.url("home_calendar")
                }.map(::RequestPackage)
                    .flatMap { HttpManager(it, cxt).get() }
                    .map { CalendarParser().parse(it) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { calendar, e ->
                        findViewById<ContentLoadingProgressBar>(R.id.loadingProgress).hide()

                        // A null or blank timekeeper logo leaves logoUrl null, which makes the
                        // adapter show a transparent sponsor image.
                        val logoUrl = calendar?.seasonImages?.timekeeperLogo
                            ?.takeIf { it.isNotBlank() }
                            // runs and tests point it at another server with the system property wrc.sponsorLogoUrl
                            ?.let { (System.getProperty("wrc.sponsorLogoUrl") ?: "https://www.fiaworldrallycross.com/") + it }

                        // Each item gets the same season-wide logo URL, or null, before the
                        // adapter binds it.
                        calendar?.items?.forEach { it.sponsorLogoUrl = logoUrl }

                        when {
                            // A missing or empty item list counts as failure: the exception is
                            // shown if there is one, otherwise the error view shows without it.
                            calendar != null && calendar.items?.isNotEmpty() == true -> onCalendarLoaded(
                                calendar.items
                            )
                            e != null -> findViewById<ErrorView>(R.id.errorView).show(e)
                            else -> findViewById<ErrorView>(R.id.errorView).show()
                        }
                    }
            )
        }
    }

    private fun onCalendarLoaded(items: List<Calendar.Item>) {

        calendarAdapter.items = items
        rankingAdapter.setItems(items)

        // Opens on the first active item, or page 0 if none is active; for items a, b (active), c,
        // the pager starts on page 1.
        val activePosition = items.find { it.active }?.let {
             items.indexOf(it)
        } ?: 0

        findViewById<ViewPager>(R.id.calendar).currentItem = activePosition

        // Redrawn so the indicator picks up the new page count and current position.
        findViewById<LinePageIndicator>(R.id.pagerIndicator).invalidate()
    }

}
