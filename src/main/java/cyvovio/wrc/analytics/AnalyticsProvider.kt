/*
 * Defines the analytics contract that AnalyticsManager and its providers implement. Events cover
 * app lifecycle, navigation, content clicks, HTTP requests, shop products and calendar rankings.
 * The nested enums give fixed names for pages, user actions, swipeable pagers and video
 * categories, so events carry typed values instead of free strings. Page can also be resolved from
 * a web view URL key.
 */
package cyvovio.wrc.analytics

import com.android.billingclient.api.SkuDetails
import cyvovio.wrc.config.Menu
import cyvovio.wrc.io.pojo.Epg
import cyvovio.wrc.io.pojo.News
import cyvovio.wrc.io.pojo.TeaserFeed
import cyvovio.wrc.io.pojo.Video

interface AnalyticsProvider {

    /**
     * Screens an event can be attributed to. Some, such as Home and Login, have no URL key below,
     * so they are passed directly.
     */
    enum class Page {
        Home,
        Live,
        NewsOverview,
        NewsDetails,
        Results,
        VideosOverview,
        VideoDetails,
        Podcast,
        Calendar,
        Teams,
        About,
        ChampionshipStandings,
        LiveTiming,
        LiveText,
        FullHighlights,
        LiveMaps,
        Onboards,
        Info,
        ESports,
        Shop,
        Settings,
        Terms,
        Privacy,
        Contact,
        Login,
        User;

        companion object {
            /**
             * The key must match one of the listed lowercase strings exactly. Any other key,
             * including an empty one, returns null. For example, "on_board" maps to Onboards.
             */
            fun getPageForWebViewUrlKey(urlKey: String): Page? {
                return when (urlKey) {
                    "esports" -> ESports
                    "championship_standings" -> ChampionshipStandings
                    "live_timing" -> LiveTiming
                    "podcast" -> Podcast
                    "privacy" -> Privacy
                    "calendar" -> Calendar
                    "shop" -> Shop
                    "about" -> About
                    "teams" -> Teams
                    "terms" -> Terms
                    "contact" -> Contact
                    "live_maps" -> LiveMaps
                    "live_text" -> LiveText
                    "results" -> Results
                    "on_board" -> Onboards
                    else -> null
                }
            }
        }
    }

    /**
     * Account and panel actions reported through onUserAction.
     */
    enum class UserAction {
        Login,
        Logout,
        SignUp,
        UserViewOpen,
        UserViewClose,
        MenuViewClose,
        EpgViewOpen,
        EpgViewClose,
        EpgViewLive
    }

    /**
     * Pagers whose swipes are reported with a page index through onViewPagerSwipe.
     */
    enum class ViewPager {
        Teaser,
        Benefits,
        Calendar
    }

    /**
     * The category is optional on video clicks, so the parameter of onVideoItemClick is nullable.
     */
    enum class VideoCategory {
        CantMiss,
        Latest,
        Top,
        Daily
    }

    /*------------------
          Generic
    ------------------*/

    fun onAppOpen()

    fun onAppEnterForeground()

    fun onAppEnterBackground()

    /**
     * Both the text and customData are plain strings. The interface does not fix their format.
     */
    fun onPushNotificationClick(text: String, customData: String)

    fun onMenuItemClick(item: Menu.Item)

    fun onTeaserItemClick(item: TeaserFeed.Item)

    fun onViewPagerSwipe(pager: ViewPager, page: Int)

    fun onPageImpression(page: Page)

    fun onBackPressed()

    fun onUserAction(action: UserAction)

    /*------------------
            Epg
    ------------------*/

    fun onEpgItemClick(epgItem: Epg.Asset, page: AnalyticsProvider.Page)

    /*------------------
            News
    ------------------*/

    fun onNewsItemClick(newsItem: News.ItemsFeed.Item, page: Page)

    /**
     * The category may be null when a video click has no category.
     */
    fun onVideoItemClick(videoItem: Video, page: Page, category: VideoCategory?)

    fun onNewsFilterClick(name: String, type: String)

    /*------------------
            Http
    ------------------*/

    fun onHttpRequestStart(url: String)

    /*------------------
            Shop
    ------------------*/

    fun onProductClick(skuDetails: SkuDetails, page: AnalyticsProvider.Page)

    /*------------------
          Calendar
    ------------------*/

    fun onCalendarRankingButtonClick(name: String)
}
