/*
 * Sends each app analytics callback to Firebase Analytics as one logged event: every method builds
 * a Bundle of parameters and passes it with an event name to the single shared FirebaseAnalytics
 * instance. Clicks on teasers, EPG entries, news, videos and the calendar/ranking buttons all use
 * the standard SELECT_CONTENT event, told apart by CONTENT_TYPE ("teaser", "epg", "news", "video",
 * "button") and LOCATION. The other callbacks use their own snake_case event names. Free-text
 * titles, paths and push data go through the private truncate helper first, so no string value in
 * those fields exceeds 100 characters.
 */
package cyvovio.wrc.analytics

import android.content.Context
import android.net.Uri
import androidx.core.os.bundleOf
import com.android.billingclient.api.SkuDetails
import com.google.firebase.analytics.FirebaseAnalytics
import cyvovio.wrc.config.Menu
import cyvovio.wrc.io.pojo.Epg
import cyvovio.wrc.io.pojo.News
import cyvovio.wrc.io.pojo.TeaserFeed
import cyvovio.wrc.io.pojo.Video

class FirebaseAnalyticsProvider(context: Context) : AnalyticsProvider {
    /**
     * The instance comes from FirebaseAnalytics.getInstance with the given context and is reused
     * by every callback.
     */
    private val fb = FirebaseAnalytics.getInstance(context)

    override fun onPushNotificationClick(text: String, customData: String) {
        // Both the notification text and its custom data are cut to 100 characters, so a
        // 250-character payload is logged as its first 100 characters.
        val bundle = bundleOf(
            FirebaseAnalytics.Param.ITEM_NAME to text.truncate(100),
            "data" to customData.truncate(100)
        )
        fb.logEvent("push_notification_click", bundle)
    }

    override fun onAppOpen() {
        fb.logEvent("app_open", null)
    }

    override fun onAppEnterForeground() {
        fb.logEvent("app_enter_foreground", null)
    }

    override fun onAppEnterBackground() {
        fb.logEvent("app_enter_background", null)
    }

    override fun onMenuItemClick(item: Menu.Item) {
        val bundle = bundleOf(FirebaseAnalytics.Param.ITEM_NAME to item.name)
        fb.logEvent("menu_item_click", bundle)
    }

    override fun onTeaserItemClick(item: TeaserFeed.Item) {
        // LOCATION is always the Home page here, whatever screen the teaser was shown on, while
        // the EPG, news and video clicks take the page from the caller.
        val bundle = bundleOf(
            FirebaseAnalytics.Param.ITEM_ID to item.id,
            FirebaseAnalytics.Param.ITEM_NAME to item.title.truncate(100),
            FirebaseAnalytics.Param.CONTENT_TYPE to "teaser",
            FirebaseAnalytics.Param.LOCATION to AnalyticsProvider.Page.Home.name
        )
        fb.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    override fun onViewPagerSwipe(pager: AnalyticsProvider.ViewPager, page: Int) {
        // ITEM_ID holds the page index as an Int rather than a string, and ITEM_NAME holds the
        // pager's enum name.
        val bundle = bundleOf(
            FirebaseAnalytics.Param.ITEM_ID to page,
            FirebaseAnalytics.Param.ITEM_NAME to pager.name
        )
        fb.logEvent("pager_swipe", bundle)
    }

    override fun onPageImpression(page: AnalyticsProvider.Page) {
        val bundle = bundleOf(FirebaseAnalytics.Param.ITEM_NAME to page.name)
        fb.logEvent("page_impression", bundle)
    }

    override fun onBackPressed() {
        fb.logEvent("back_button_click", null)
    }

    override fun onUserAction(action: AnalyticsProvider.UserAction) {
        // Because the when is used as an expression with no else branch, adding a UserAction
        // constant will not compile until it gets an event name here.
        val name = when (action) {
            AnalyticsProvider.UserAction.Login -> "login"
            AnalyticsProvider.UserAction.SignUp -> "sign_up"
            AnalyticsProvider.UserAction.Logout -> "logout"
            AnalyticsProvider.UserAction.UserViewOpen -> "user_view_open"
            AnalyticsProvider.UserAction.UserViewClose -> "user_view_close"
            AnalyticsProvider.UserAction.MenuViewClose -> "menu_view_close"
            AnalyticsProvider.UserAction.EpgViewOpen -> "epg_view_open"
            AnalyticsProvider.UserAction.EpgViewClose -> "epg_view_close"
            AnalyticsProvider.UserAction.EpgViewLive -> "epg_view_live"
        }
        fb.logEvent(name, null)
    }

    override fun onEpgItemClick(epgItem: Epg.Asset, page: AnalyticsProvider.Page) {
        val bundle = bundleOf(
            FirebaseAnalytics.Param.ITEM_ID to epgItem.id,
            FirebaseAnalytics.Param.ITEM_NAME to epgItem.alternative.title.truncate(100),
            FirebaseAnalytics.Param.CONTENT_TYPE to "epg",
            FirebaseAnalytics.Param.LOCATION to page.name
        )
        fb.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    override fun onNewsItemClick(newsItem: News.ItemsFeed.Item, page: AnalyticsProvider.Page) {
        val bundle = bundleOf(
            FirebaseAnalytics.Param.ITEM_ID to newsItem.id,
            FirebaseAnalytics.Param.ITEM_NAME to newsItem.teaser.config.title.truncate(100),
            FirebaseAnalytics.Param.CONTENT_TYPE to "news",
            FirebaseAnalytics.Param.LOCATION to page.name
        )
        fb.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    override fun onVideoItemClick(videoItem: Video, page: AnalyticsProvider.Page, category: AnalyticsProvider.VideoCategory?) {
        // Every step of the title chain is null-safe, so a video with no editorial, translations
        // or title logs ITEM_NAME as null. A missing distributionType or category also stores null
        // for its key.
        val bundle = bundleOf(
            FirebaseAnalytics.Param.ITEM_ID to videoItem.id,
            FirebaseAnalytics.Param.ITEM_NAME to videoItem.editorial?.translations?.get()?.title?.truncate(100),
            FirebaseAnalytics.Param.ITEM_VARIANT to videoItem.distributionType?.name,
            FirebaseAnalytics.Param.ITEM_CATEGORY to category?.name,
            FirebaseAnalytics.Param.CONTENT_TYPE to "video",
            FirebaseAnalytics.Param.LOCATION to page.name
        )
        fb.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    override fun onNewsFilterClick(name: String, type: String) {
        val bundle = bundleOf(
            FirebaseAnalytics.Param.ITEM_NAME to name,
            FirebaseAnalytics.Param.ITEM_CATEGORY to type
        )
        fb.logEvent("news_filter", bundle)
    }

    override fun onHttpRequestStart(url: String) {
        val bundle = bundleOf()
        kotlin.runCatching {
            val path = Uri.parse(url).path
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, path?.truncate(100))
        }.onFailure {
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, url.truncate(100))
        }
        fb.logEvent("http_request", bundle)
    }

    override fun onProductClick(skuDetails: SkuDetails, page: AnalyticsProvider.Page) {
        val bundle = bundleOf(
            FirebaseAnalytics.Param.ITEM_ID to skuDetails.sku,
            FirebaseAnalytics.Param.ITEM_NAME to skuDetails.title,
            FirebaseAnalytics.Param.LOCATION to page.name
        )
        fb.logEvent("product_click", bundle)
    }

    override fun onCalendarRankingButtonClick(name: String) {
        val bundle = bundleOf(
            FirebaseAnalytics.Param.ITEM_NAME to name,
            FirebaseAnalytics.Param.CONTENT_TYPE to "button",
            FirebaseAnalytics.Param.LOCATION to AnalyticsProvider.Page.Home.name
        )
        fb.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    /**
     * Keeps the first maxChars characters: a 130-character title becomes 100 characters, and a
     * string of exactly 100 or fewer is returned unchanged.
     */
    private fun String.truncate(maxChars: Int): String = if (this.length > maxChars) {
        this.substring(0, maxChars)
    } else {
        this
    }
}
