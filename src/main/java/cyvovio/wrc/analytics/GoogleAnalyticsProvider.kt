/*
 * Reports analytics callbacks to Google Analytics through one Tracker built from an XML
 * configuration resource. Only app open and page impression produce hits: app open sends an event
 * labelled with the device language, and a page impression sends a screen view named after the
 * page. Every other callback in the interface has an empty body here, so those interactions send
 * nothing to this tracker.
 */
package cyvovio.wrc.analytics

import android.content.Context
import com.android.billingclient.api.SkuDetails
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import java.util.Locale
import cyvovio.wrc.R
import cyvovio.wrc.config.Menu
import cyvovio.wrc.io.pojo.Epg
import cyvovio.wrc.io.pojo.News
import cyvovio.wrc.io.pojo.TeaserFeed
import cyvovio.wrc.io.pojo.Video

class GoogleAnalyticsProvider(context: Context) : AnalyticsProvider {
    /**
     * The tracker is created once per provider from the R.xml.ga_analystics resource and holds
     * state, such as the current screen name, between calls.
     */
    private val tracker: Tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.ga_analystics)

    override fun onAppOpen() {
        // Category and action are both "app_open", and the label is the default locale's language
        // code, for example "en" on an English device.
        val event = HitBuilders.EventBuilder()
            .setCategory("app_open")
            .setAction("app_open")
            .setLabel(Locale.getDefault().language)
            .build()
        tracker.send(event)
    }

    override fun onPageImpression(page: AnalyticsProvider.Page) {
        // The screen name has to be set on the tracker before the screen view is built and sent,
        // because the hit carries no name of its own. The name stays on the tracker for later hits
        // until the next impression changes it.
        tracker.setScreenName(page.name)
        tracker.send(HitBuilders.ScreenViewBuilder().build())
    }

    override fun onAppEnterForeground() {

    }

    override fun onAppEnterBackground() {

    }

    override fun onPushNotificationClick(text: String, customData: String) {

    }

    override fun onMenuItemClick(item: Menu.Item) {

    }

    override fun onTeaserItemClick(item: TeaserFeed.Item) {

    }

    override fun onViewPagerSwipe(pager: AnalyticsProvider.ViewPager, page: Int) {

    }

    override fun onBackPressed() {

    }

    override fun onUserAction(action: AnalyticsProvider.UserAction) {

    }

    override fun onEpgItemClick(epgItem: Epg.Asset, page: AnalyticsProvider.Page) {

    }

    override fun onNewsItemClick(newsItem: News.ItemsFeed.Item, page: AnalyticsProvider.Page) {

    }

    override fun onVideoItemClick(videoItem: Video, page: AnalyticsProvider.Page, category: AnalyticsProvider.VideoCategory?) {

    }

    override fun onNewsFilterClick(name: String, type: String) {

    }

    override fun onHttpRequestStart(url: String) {

    }

    override fun onProductClick(skuDetails: SkuDetails, page: AnalyticsProvider.Page) {

    }

    override fun onCalendarRankingButtonClick(name: String) {

    }
}
