/*
 * Writes each analytics callback as one verbose Logcat line under a fixed tag, so events can be
 * followed while debugging without sending them anywhere. Each message starts with the callback's
 * name, followed by the readable fields of its arguments, with the page in square brackets where
 * one is given. Unlike the Firebase provider, nothing is truncated: titles, push data and URLs are
 * logged in full.
 */
package cyvovio.wrc.analytics

import android.util.Log
import com.android.billingclient.api.SkuDetails
import cyvovio.wrc.config.Menu
import cyvovio.wrc.io.pojo.Epg
import cyvovio.wrc.io.pojo.News
import cyvovio.wrc.io.pojo.TeaserFeed
import cyvovio.wrc.io.pojo.Video

class LogAnalyticsProvider : AnalyticsProvider {
    /**
     * Shared tag for every message, so filtering Logcat on "LogAnalytics" shows all events from
     * this provider.
     */
    private val tag = "LogAnalytics"

    override fun onAppOpen() {
        Log.v(tag, "onAppOpen")
    }

    override fun onAppEnterForeground() {
        Log.v(tag, "onAppEnterForeground")
    }

    override fun onAppEnterBackground() {
        Log.v(tag, "onAppEnterBackground")
    }

    override fun onPushNotificationClick(text: String, customData: String) {
        // The full notification text and custom data are printed, with no length limit.
        Log.v(tag, "onPushNotificationClick $text customData=$customData")
    }

    override fun onMenuItemClick(item: Menu.Item) {
        Log.v(tag, "onMenuItemClick ${item.name}")
    }

    override fun onTeaserItemClick(item: TeaserFeed.Item) {
        Log.v(tag, "onTeaserItemClick ${item.title}")
    }

    override fun onViewPagerSwipe(pager: AnalyticsProvider.ViewPager, page: Int) {
        Log.v(tag, "onViewPagerSwipe ${pager.name} $page")
    }

    override fun onPageImpression(page: AnalyticsProvider.Page) {
        Log.v(tag, "onPageImpression ${page.name}")
    }

    override fun onBackPressed() {
        Log.v(tag, "onBackPressed")
    }

    override fun onUserAction(action: AnalyticsProvider.UserAction) {
        Log.v(tag, "onUserAction ${action.name}")
    }

    override fun onEpgItemClick(epgItem: Epg.Asset, page: AnalyticsProvider.Page) {
        Log.v(tag, "onEpgItemClick [${page.name}] ${epgItem.alternative.title}")
    }

    override fun onNewsItemClick(newsItem: News.ItemsFeed.Item, page: AnalyticsProvider.Page) {
        Log.v(tag, "onNewsItemClick [${page.name}] ${newsItem.teaser.config.title}")
    }

    override fun onVideoItemClick(videoItem: Video, page: AnalyticsProvider.Page, category: AnalyticsProvider.VideoCategory?) {
        // The null-safe chain means a video with no editorial data, translations or title prints
        // the word "null" in place of the title. A missing category prints "null" after the page
        // name.
        Log.v(tag, "onVideoItemClick [${page.name} - ${category?.name}] ${videoItem.editorial?.translations?.get()?.title}")
    }

    override fun onNewsFilterClick(name: String, type: String) {
        Log.v(tag, "onNewsFilterClick [$type] $name")
    }

    override fun onHttpRequestStart(url: String) {
        // The complete URL is logged, query string included, whereas the Firebase provider keeps
        // only the path.
        Log.v(tag, "onHttpRequestStart $url")
    }

    override fun onProductClick(skuDetails: SkuDetails, page: AnalyticsProvider.Page) {
        Log.v(tag, "onProductClick [${page.name}] ${skuDetails.title}")
    }

    override fun onCalendarRankingButtonClick(name: String) {
        Log.v(tag, "onCalendarRankingButtonClick $name")
    }
}
