/*
 * Checks the start path from the launcher to MainActivity. It covers the home screen and mini
 * menu, and the dialogs that stop Splash on a rooted device, without usable Play services, on a
 * forced update or without the config server. It also covers each menu item's screen with back
 * navigation, and opening targets from a teaser and from pushes. Device checks are switched
 * through the ShadowRootBeer and ShadowGoogleApiAvailability flags, which MainHost resets after
 * each test. The config source is changed through the wrc.configUrl system property, or by
 * stopping the content server and restarting one on the same port.
 */
package cyvovio.wrc.ui

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.common.ConnectionResult
import cyvovio.wrc.R
import cyvovio.wrc.config.Menu.Item
import cyvovio.wrc.contentserver.ContentServer
import cyvovio.wrc.device.ShadowGoogleApiAvailability
import cyvovio.wrc.device.ShadowRootBeer
import cyvovio.wrc.ui.base.webview.WebViewFragment
import cyvovio.wrc.ui.live.LiveFragment
import cyvovio.wrc.ui.menu.mini.MiniMenuView
import cyvovio.wrc.ui.news.NewsArchiveFragment
import cyvovio.wrc.ui.settings.SettingsFragment
import cyvovio.wrc.ui.videos.v2.VideosV2DetailsFragment
import cyvovio.wrc.ui.videos.v2.VideosV2Fragment
import cyvovio.wrc.ui.wrcplus.InfoFragment
import java.net.InetAddress
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest : MainHost() {

    @Test
    fun splashGoesOnToMainWithHome() {
        startHome()

        val mini = find<MiniMenuView>(R.id.miniMenu).children.toList()
        // Each mini item's visible texts, in order, give the menu labels, and only the first item
        // is selected on start.
        assertEquals(listOf("Home", "Live", "News", "Videos", "Results", "More"), mini.flatMap { it.texts() })
        assertEquals(listOf(true, false, false, false, false, false), mini.map { it.isSelected })
        assertTrue(home()!!.find<ViewPager>(R.id.viewPager).texts().contains("Kristoffersson wins in Höljes"))
    }

    @Test
    fun aRootedDeviceOrOneWithoutPlayServicesAndAnActiveBombStopSplashAtTheirDialog() {
        // Launches Splash, returns the texts of the dialog it shows, and asserts that Splash
        // started no further activity.
        fun stopsAt(): List<String> {
            lateinit var splash: Activity
            val texts = dialogAfter { splash = host.launch() }.texts
            assertNull(shadowOf(splash).nextStartedActivity)
            return texts
        }
        ShadowRootBeer.rooted = true
        assertEquals(listOf("Rooted device", "This app does not run on a rooted device."), stopsAt())
        ShadowRootBeer.rooted = false
        ShadowGoogleApiAvailability.playServices = ConnectionResult.API_UNAVAILABLE
        assertEquals(listOf("Google Play services", "This app needs Google Play services, which this device does not support."),
            stopsAt())
        // one the user can resolve: Play services' own dialog leads to the Play Store
        ShadowGoogleApiAvailability.playServices = ConnectionResult.SERVICE_MISSING
        // With SERVICE_MISSING, Play services' own dialog adds an Install button, unlike the
        // API_UNAVAILABLE dialog above it.
        assertEquals(listOf("Get Google Play services",
            "World RX won't run without Google Play services, which are missing from your device.", "Install"), stopsAt())
        // Reset before the bomb check, so only the config decides this outcome.
        ShadowGoogleApiAvailability.playServices = ConnectionResult.SUCCESS

        // A separate loopback server answers the first request with an active bomb config; port 0
        // lets the system pick a free port.
        val bomb = MockWebServer().apply {
            enqueue(MockResponse().setBody("""{"bomb": {"active": true, "minVersionCode": 12}}"""))
            start(InetAddress.getLoopbackAddress(), 0)
        }
        // Points the app's config URL at that server before launch reads it.
        System.setProperty("wrc.configUrl", bomb.url("/config.json").toString())
        assertEquals(listOf("Update required", "This version of the app is no longer supported. Please update the app to continue.",
            "Update"), stopsAt())
        bomb.shutdown()
    }

    @Test
    fun withoutTheConfigServerSplashOffersRetryWhichGoesOnOnceTheServerIsUp() {
        // Keeps the port so a new server can later listen where the app will retry.
        val port = host.server.configUrl.toHttpUrl().port
        host.server.shutdown()
        lateinit var splash: Activity
        // The cast to AlertDialog lets the neutral Retry button be fetched below.
        val dialog = dialogAfter { splash = host.launch() } as AlertDialog
        assertEquals(listOf("The app could not load its data. Please check your connection.", "Retry"), dialog.texts)

        // A new ContentServer on the same port lets Retry reach it, and finally shuts it down even
        // if the move to MainActivity fails.
        val server = ContentServer().start(port)
        try {
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
            // Runs the app on from the same Splash until MainActivity shows.
            host.next(splash, MainActivity::class.java)
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun eachMenuItemOpensItsScreenAndBackGoesHomeThenTheCloseAppToast() {
        startHome()
        val config = app.configManager.config().blockingGet()
        // Items that open a web page, each mapped to the config URL key it must load.
        val pages = mapOf(Item.Calendar to "calendar", Item.Teams to "teams", Item.About to "about", Item.Results to "results",
            Item.ChampionshipStanding to "championship_standings", Item.LiveTiming to "live_timing", Item.Terms to "terms",
            Item.Privacy to "privacy", Item.Contact to "contact")
        // Items that open native screens, each with a check. Videos and Highlights use the same
        // fragment and differ only in the channelId argument (0 or 121713).
        val screens = mapOf<Item, (Fragment?) -> Boolean>(Item.News to { it is NewsArchiveFragment },
            Item.Videos to { it is VideosV2Fragment && it.requireArguments().getInt("channelId") == 0 },
            Item.Highlights to { it is VideosV2Fragment && it.requireArguments().getInt("channelId") == 121713 },
            Item.Live to { it is LiveFragment }, Item.Info to { it is InfoFragment }, Item.Settings to { it is SettingsFragment })
        // After each screen, back must bring home's teasers back before the next item is tapped.
        fun back() {
            main.onBackPressed()
            until { home() != null }
        }

        for ((item, key) in pages) {
            tap(item)
            until { (content as? WebViewFragment)?.webView?.let { shadowOf(it).lastLoadedUrl } != null }
            // item.name is the failure message. Config URLs are compared after http is replaced by
            // https, the form the web view loads.
            assertEquals(item.name, config.url(key).replace("http://", "https://"),
                shadowOf((content as WebViewFragment).webView).lastLoadedUrl)
            back()
        }
        for ((item, shows) in screens) {
            tap(item)
            until { shows(content) }
            assertTrue(item.name, shows(content))
            back()
        }

        // On home, the first back only shows the short close toast and the second finishes
        // MainActivity.
        main.onBackPressed()
        assertEquals("Press back again to close the app", ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aTeasersAppLinkAndEachPushTypeOpenTheirTarget() {
        startHome()
        // Page 2 of the teaser pager holds the calendar teaser, whose view appears only after the
        // pager lays it out.
        val teasers = home()!!.find<ViewPager>(R.id.viewPager).apply { currentItem = 2 }
        until { teasers.children.any { "The 2021 calendar" in it.texts() } }
        teasers.children.first { "The 2021 calendar" in it.texts() }.performClick()
        until { content is WebViewFragment }
        assertEquals(app.configManager.config().blockingGet().url("calendar").replace("http://", "https://"),
            shadowOf((content as WebViewFragment).webView).lastLoadedUrl)

        // Each push starts again from the launcher with PUSH_RECEIVE_EVENT holding the push JSON
        // under userdata, and start replaces main.
        fun push(data: String) = start { putExtra("PUSH_RECEIVE_EVENT", """{"userdata": $data}""") }
        push("""{"pushType": "1", "menu": "news"}""")
        until { content is NewsArchiveFragment }
        // A type 2 push opens its url in the web view, which loads it as https, and the web view
        // container becomes visible.
        push("""{"pushType": "2", "url": "http://127.0.0.1:9/news/9002"}""")
        until { main.webViewManager.webViewFragment?.webView?.let { shadowOf(it).lastLoadedUrl } != null }
        assertEquals("https://127.0.0.1:9/news/9002", shadowOf(main.webViewManager.webViewFragment!!.webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, find<View>(R.id.webViewContainer).visibility)
        // This payload names its type with the key type instead of pushType, and it still reaches
        // the live screen.
        push("""{"type": "3"}""")
        until { content is LiveFragment }
        // A type 4 push opens the video details for the id given, here with isPay false.
        push("""{"pushType": "4", "id": 5001, "isPay": false}""")
        until { content is VideosV2DetailsFragment }
        assertEquals(5001, content!!.requireArguments().getInt("videoId"))
    }
}
