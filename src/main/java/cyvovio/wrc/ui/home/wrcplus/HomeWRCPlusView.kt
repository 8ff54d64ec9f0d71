/*
 * Builds a home section with a list of active products, a paged carousel of benefits with a line
 * indicator, and a teaser image. The init block wires the adapters and the analytics page
 * listener. If the products container is a CutLayout, init also subscribes to its depth to size an
 * anchor space. On attach, the config is fetched on the io scheduler and handed to onConfigLoaded
 * on the main thread, which fills the products adapter and the teaser. Every subscription goes
 * into one CompositeDisposable, which is cleared on detach.
 */
package cyvovio.wrc.ui.home.wrcplus

import android.content.Context
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Space
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.squareup.picasso.Picasso
import com.viewpagerindicator.LinePageIndicator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlin.math.roundToInt
import cyvovio.wrc.R
import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.app
import cyvovio.wrc.io.pojo.Config
import cyvovio.wrc.isLandscape
import cyvovio.wrc.ui.home.wrcplus.benefit.HomeBenefitsAdapter
import cyvovio.wrc.ui.home.wrcplus.product.HomeProductsAdapter
import cyvovio.wrc.ui.view.CutLayout
import cyvovio.wrc.ui.view.DynamicHeightViewPager

class HomeWRCPlusView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the depth subscription made in init and each config subscription made on attach, so
     * clear() in onDetachedFromWindow disposes all of them together.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Kept as a field so that onConfigLoaded can replace its product list after the config
     * arrives.
     */
    private val productsAdapter = HomeProductsAdapter(AnalyticsProvider.Page.Home)

    init {
        LayoutInflater.from(context).inflate(R.layout.home_wrc_plus_view, this, true)
        findViewById<RecyclerView>(R.id.products).adapter = productsAdapter
        findViewById<DynamicHeightViewPager>(R.id.benefits).adapter = HomeBenefitsAdapter(context.isLandscape)
        // The indicator is bound to the same pager found by id, so its page count follows the
        // benefits adapter.
        findViewById<LinePageIndicator>(R.id.benefitsPagerIndicator).setViewPager(findViewById(R.id.benefits))
        setPagerSelectionForAnalytics()
        // Keeps the anchor width in sync with the cut depth of the products container
        (findViewById<View>(R.id.productsContainer) as? CutLayout)?.apply {
            // Each emitted depth is rounded to whole pixels, for example 12.6 becomes a width of
            // 13.
            compositeDisposable.add(depthObservable
                    .subscribe {
                        // The nullable lookup and safe calls mean a missing anchor or missing
                        // layout params skips the update. The width is written into the existing
                        // params without calling requestLayout here.
                        this@HomeWRCPlusView.findViewById<Space?>(R.id.productsContainerAnchor)?.layoutParams?.width = it.roundToInt()
                    }
            )
        }
    }

    private fun setPagerSelectionForAnalytics() {
        findViewById<DynamicHeightViewPager>(R.id.benefits).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Only page selection is reported, with the page index as position. The scroll
            // callbacks are left empty on purpose.
            override fun onPageSelected(position: Int) {
                context.app.analyticsManager.onViewPagerSwipe(AnalyticsProvider.ViewPager.Benefits, position)
            }
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // In the layout editor nothing is loaded, so no config request is made.
        if (isInEditMode) { return }
        // The two-argument subscribe receives either a value or an error. On an error, config
        // arrives as null and onConfigLoaded still runs with null.
        compositeDisposable.add(context.app.configManager.config()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ config, _ ->
                    onConfigLoaded(config)
                })
        )
    }

    private fun onConfigLoaded(config: Config?) {
        // Orientation is read from the current resources here, while the benefits adapter got
        // context.isLandscape once, in init.
        val isLandscape = resources.configuration.orientation == ORIENTATION_LANDSCAPE
        // Inactive products are dropped. A null config or null products gives an empty list, which
        // clears the adapter.
        val products = config?.products?.filter { it.active } ?: emptyList()
        productsAdapter.products = products

        // The image key depends on orientation, for example "wrc_plus_teaser_16x9" in landscape
        // and "wrc_plus_teaser_1x1" otherwise.
        Picasso.get().load(config?.url("wrc_plus_teaser_" + if (isLandscape) "16x9" else "1x1")).into(findViewById<ImageView>(R.id.teaser))
        // The click listener is set only when the config has a teaser video. Otherwise the image
        // keeps whatever listener it already had.
        config?.videos?.get("wrc_plus_teaser")?.let {
            findViewById<ImageView>(R.id.teaser).setOnClickListener { view ->
                view.context.app.videoItemClick.onNext(it)
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Disposables are cleared before super. clear() keeps the container usable for the next
        // attach.
        compositeDisposable.clear()
        super.onDetachedFromWindow()
    }
}
