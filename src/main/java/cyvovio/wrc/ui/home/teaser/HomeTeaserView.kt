/*
 * Shows a swipeable pager of teasers and reloads them each time the view is attached to a window.
 * The load reads the app config, builds the teaser URL for the configured language, downloads and
 * parses it into a TeaserFeed off the main thread, then on the main thread flattens the feed into
 * pager items and republishes it. Page selections go to analytics, and resume and pause pass
 * straight to the adapter.
 */
package cyvovio.wrc.ui.home.teaser

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import cyvovio.wrc.R
import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.app
import cyvovio.wrc.io.network.HttpManager
import cyvovio.wrc.io.network.RequestPackage
import cyvovio.wrc.io.parser.json.JsonParser
import cyvovio.wrc.io.pojo.TeaserFeed

class HomeTeaserView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val compositeDisposable = CompositeDisposable()
    private val adapter = HomeTeaserAdapter()
    /**
     * Emits each feed after the pager has been filled with it; as a PublishSubject it gives a
     * subscriber only feeds loaded after it subscribed.
     */
    val dataChangedObservable = PublishSubject.create<TeaserFeed>()
    val viewPager by lazy { findViewById<ViewPager>(com.worldrx.R.id.viewPager) }

    init {
        LayoutInflater.from(context).inflate(R.layout.home_teaser_view, this, true)
        viewPager.adapter = adapter
        setPagerSelectionForAnalytics()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // No load is started in the layout editor preview.
        if(isInEditMode) {
            return
        }

        loadTeaser()
    }

    override fun onDetachedFromWindow() {
        // clear() disposes a pending request so its result is not applied to a detached view, and
        // leaves the composite usable for the load started on the next attach.
        compositeDisposable.clear()
        super.onDetachedFromWindow()
    }

    private fun setPagerSelectionForAnalytics() {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                context.app.analyticsManager.onViewPagerSwipe(AnalyticsProvider.ViewPager.Teaser, position)
            }
        })
    }

    private fun loadTeaser() {

        val d = context.app.configManager.config().flatMap {
            var url = it.url("home_teaser")
            url = url.replace("###language##", it.languages.get().teaser.toString())
            val requestPackage = RequestPackage(url)
            HttpManager(requestPackage,context).get() }
            .map {
                val parser = object : JsonParser<TeaserFeed>() {}
                parser.parse(it, TeaserFeed::class)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result, _ ->
                 if(result != null) {
                    // The error argument is ignored: on failure the result is null, so the pager
                    // keeps its current items and nothing is emitted.
                    dataLoaded(result)
                    dataChangedObservable.onNext(result)
                 }

            }
        compositeDisposable.add(d)
    }

    private fun dataLoaded(data: TeaserFeed) {
        // The hero comes first, followed by one teaser per update page in page order; for example,
        // a hero plus three pages gives four items with the hero at position 0, and a feed with
        // neither gives an empty list.
        val items = mutableListOf<TeaserFeed.Item>()
        data.hero?.let {
            items.add(it)
        }
        data.updates?.pages?.map {
            it.teaser
        }?.let { lastupdates ->
            items.addAll(lastupdates)
        }

        adapter.items = items
    }

    fun resume() {
        adapter.resume()
    }

    fun pause() {
        adapter.pause()
    }
}
