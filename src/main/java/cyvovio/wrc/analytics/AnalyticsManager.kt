/*
 * Fans each analytics event out to a fixed set of providers, so callers can treat it as a single
 * AnalyticsProvider. The list is filled once at construction: Firebase first, then Google
 * Analytics. Nothing in the class adds to or removes from it later. Every override forwards its
 * arguments unchanged to each provider in list order. Nothing catches exceptions, so one that a
 * provider throws stops the remaining providers and reaches the caller.
 */
package cyvovio.wrc.analytics

import android.content.Context
import com.android.billingclient.api.SkuDetails
import cyvovio.wrc.config.Menu
import cyvovio.wrc.io.pojo.Epg
import cyvovio.wrc.io.pojo.News
import cyvovio.wrc.io.pojo.TeaserFeed
import cyvovio.wrc.io.pojo.Video

internal class AnalyticsManager(context: Context) : AnalyticsProvider {

    /**
     * Filled only in init. List order is the order in which each event is dispatched.
     */
    private val providers: MutableList<AnalyticsProvider> = mutableListOf()

    /**
     * The Context is passed to both providers at construction. The constructor keeps no reference
     * to it.
     */
    init {
        providers.add(FirebaseAnalyticsProvider(context))
        providers.add(GoogleAnalyticsProvider(context))
    }

    /*------------------
          Generic
    ------------------*/

    override fun onAppOpen() {
        providers.forEach {
            it.onAppOpen()
        }
    }

    override fun onAppEnterForeground() {
        providers.forEach {
            it.onAppEnterForeground()
        }
    }

    override fun onAppEnterBackground() {
        providers.forEach {
            it.onAppEnterBackground()
        }
    }

    override fun onPushNotificationClick(text: String, customData: String) {
        providers.forEach {
            it.onPushNotificationClick(text, customData)
        }
    }

    override fun onMenuItemClick(item: Menu.Item) {
        providers.forEach {
            it.onMenuItemClick(item)
        }
    }

    override fun onTeaserItemClick(item: TeaserFeed.Item) {
        providers.forEach {
            it.onTeaserItemClick(item)
        }
    }

    /**
     * The page index is passed through as given, with no range check here.
     */
    override fun onViewPagerSwipe(pager: AnalyticsProvider.ViewPager, page: Int) {
        providers.forEach {
            it.onViewPagerSwipe(pager, page)
        }
    }

    override fun onPageImpression(page: AnalyticsProvider.Page) {
        providers.forEach {
            it.onPageImpression(page)
        }
    }

    override fun onBackPressed() {
        providers.forEach {
            it.onBackPressed()
        }
    }

    override fun onUserAction(action: AnalyticsProvider.UserAction) {
        providers.forEach {
            it.onUserAction(action)
        }
    }

    /*------------------
            Epg
    ------------------*/

    override fun onEpgItemClick(epgItem: Epg.Asset, page: AnalyticsProvider.Page) {
        providers.forEach {
            it.onEpgItemClick(epgItem, page)
        }
    }

    /*------------------
            News
    ------------------*/

    override fun onNewsItemClick(newsItem: News.ItemsFeed.Item, page: AnalyticsProvider.Page) {
        providers.forEach {
            it.onNewsItemClick(newsItem, page)
        }
    }

    /**
     * A null category is forwarded as null, so each provider decides how to report a missing
     * category.
     */
    override fun onVideoItemClick(videoItem: Video, page: AnalyticsProvider.Page, category: AnalyticsProvider.VideoCategory?) {
        providers.forEach {
            it.onVideoItemClick(videoItem, page, category)
        }
    }

    override fun onNewsFilterClick(name: String, type: String) {
        providers.forEach {
            it.onNewsFilterClick(name, type)
        }
    }

    /*------------------
            Http
    ------------------*/

    override fun onHttpRequestStart(url: String) {
        // The URL is forwarded as given to every provider.
        providers.forEach {
            it.onHttpRequestStart(url)
        }
    }

    /*------------------
            Shop
    ------------------*/

    override fun onProductClick(skuDetails: SkuDetails, page: AnalyticsProvider.Page) {
        // The SkuDetails object from the billing library is passed through, so providers read
        // product fields themselves.
        providers.forEach {
            it.onProductClick(skuDetails, page)
        }
    }

    /*------------------
          Calendar
    ------------------*/

    override fun onCalendarRankingButtonClick(name: String) {
        // Only the button name is reported, with no Page argument, unlike the other click events.
        providers.forEach {
            it.onCalendarRankingButtonClick(name)
        }
    }
}
