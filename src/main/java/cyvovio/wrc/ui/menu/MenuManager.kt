/*
 * Keeps the activity's mini menu, sliding expanded menu and fragment container in step. Clicks
 * from either menu and deep-link events all go through onMenuItemSelected, which either opens the
 * expanded menu, closes it and delays the content, or swaps the content at once. Content comes
 * from one of two tables, chosen by isLiveBottomBar. Picking a live entry switches the mini menu
 * to the live item set and colours, and choosing Home after a live item restores the normal set.
 * setup must run before any events arrive, and release disposes every subscription and any pending
 * delayed start.
 */
package cyvovio.wrc.ui.menu

import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.fragment.app.Fragment
import io.alterac.blurkit.BlurLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import cyvovio.wrc.R
import cyvovio.wrc.config.Menu
import cyvovio.wrc.app
import cyvovio.wrc.io.pojo.DeepLinkEvent
import cyvovio.wrc.isLandscape
import cyvovio.wrc.isPortrait
import cyvovio.wrc.ui.MainActivity
import cyvovio.wrc.ui.base.EmptyFragment
import cyvovio.wrc.ui.base.webview.WebViewFragment
import cyvovio.wrc.ui.epg.EpgFragment
import cyvovio.wrc.ui.home.HomeFragment
import cyvovio.wrc.ui.live.LiveFragment
import cyvovio.wrc.ui.menu.expanded.ExpandedMenuView
import cyvovio.wrc.ui.menu.mini.MiniMenuView
import cyvovio.wrc.ui.news.NewsArchiveFragment
import cyvovio.wrc.ui.settings.SettingsFragment
import cyvovio.wrc.ui.videos.v2.VideosV2Fragment
import cyvovio.wrc.ui.wrcplus.InfoFragment

class MenuManager(val activity: MainActivity) : ExpandedMenuView.MenuSlideListener {

    /**
     * Holds the menu and deep-link subscriptions plus each pending delayed content start, so
     * release() cancels all of them together.
     */
    private val cd = CompositeDisposable()

    private val miniMenu: MiniMenuView = activity.findViewById(R.id.miniMenu)
    private val blurLayout: BlurLayout = activity.findViewById(R.id.blurLayout)
    private val expandedMenu: ExpandedMenuView = activity.findViewById(R.id.expandedMenu)

    /**
     * True while the mini menu shows the live item set, which makes startContent use the live
     * table instead of the main one. It is set only by setLiveColorAndItems and cleared only when
     * Home is chosen after a live item.
     */
    private var isLiveBottomBar = false
    /**
     * Id of the last item whose fragment was actually committed, or -1 before the first commit.
     * Items whose result is not a Fragment leave it unchanged, and so does More.
     */
    private var selectedMenuItemId = -1
    /**
     * Armed by the first back press on Home and cleared again after 2000 ms. A second press inside
     * that window finishes the activity.
     */
    private var shouldExit = false

    fun setup() {
        val miniMenuDispose = miniMenu
            .clicks
            .subscribe {
                activity.app.analyticsManager.onMenuItemClick(it.item)
                // Mirrors the click into the expanded menu before navigating, so both menus
                // highlight the same item.
                expandedMenu.setSelection(it)
                onMenuItemSelected(it.item, null)
            }

        // Same flow as the mini menu, except the selection is mirrored into the mini menu instead.
        val expandedMenuDispose = expandedMenu
            .clicks
            .subscribe {
                activity.app.analyticsManager.onMenuItemClick(it.item)
                miniMenu.setSelection(it)
                onMenuItemSelected(it.item, null)
            }

        // Deep-link events come from the application object and are handled for as long as this
        // subscription is held in cd.
        val deepLinkDispose = activity.app
            .deepLinkEvents
            .subscribe { onDeepLinkEvent(it) }

        createAndSetMenusItemsAndColor()

        cd.add(miniMenuDispose)
        cd.add(expandedMenuDispose)
        cd.add(deepLinkDispose)
    }

    private fun createAndSetMenusItemsAndColor() {
        miniMenu.items = Menu.Config.mini()
        miniMenu.setColors(R.color.menu_background, R.color.menu_text_selected, R.color.white)

        expandedMenu.setSlideListener(this)
        // The expanded menu takes the full screen width in portrait and 40% of it in landscape.
        // For example, a 2000 px wide landscape screen gives a 800 px menu.
        val percent = if (activity.isPortrait) 1.0f else 0.4f
        val width = (activity.resources.displayMetrics.widthPixels * percent).toInt()
        expandedMenu.layoutParams.width = width
    }

    fun startHome() {
        // Goes through the normal selection path, so an open expanded menu is closed first and
        // Home starts after the 500 ms delay.
        val item = Menu.UiItem(Menu.Item.Home)
        onMenuItemSelected(item.item, null)
        miniMenu.setSelection(item)
        expandedMenu.setSelection(item)
    }

    override fun onMenuSlide(slideOffset: Float) {
        // The blur overlay fades with the drawer: an offset of 0 leaves it transparent and 1 makes
        // it fully opaque.
        blurLayout.alpha = slideOffset
    }

    override fun onMenuSlideStart() {
        // The blur is redrawn only when sliding starts from the closed state, so it captures the
        // content currently behind the menu.
        if (!expandedMenu.isOpen) {
            blurLayout.invalidate()
        }
    }

    fun onMenuItemSelected(item: Menu.Item, extras: Bundle?) {
        when {
            // More never loads content; it only opens the expanded menu, and selectedMenuItemId
            // stays unchanged.
            item.id == Menu.Item.More.id -> expandedMenu.open()

            expandedMenu.isOpen -> {
                expandedMenu.close()
                // Content starts 500 ms later on the main thread rather than during the close.
                startContentWithDelay(item, extras)
            }

            else -> {
                startContent(item, extras)
            }
        }
    }

    private fun startContentWithDelay(item: Menu.Item, extras: Bundle?) {
        val disposable = Observable
            .timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe { startContent(item, extras) }

        cd.add(disposable)
    }

    private fun startContent(item: Menu.Item, extras: Bundle?) {
        // Must run before the routing below, because it may clear isLiveBottomBar when Home
        // follows a live item. Home then goes through the main table.
        setMiniMenuColorAndItems(item)
        if (!isLiveBottomBar)
            setContentForNonLiveFragment(item, extras)
        else startContentForLiveFragment(item, extras)
    }

    private fun onDeepLinkEvent(d: DeepLinkEvent) {
        activity.webViewManager.closeWebViewAndHideContainer()

        // Resets the mini menu as if Home were chosen. This only changes anything when the
        // previous selection was a live item.
        if (activity.liveFragment != null) {
            setMiniMenuColorAndItems(Menu.Item.Home)
        }

        activity.playerViewManager.closeAppHandler = null

        // A full-screen player is minimized or switched first, so that the newly selected content
        // becomes visible.
        if (activity.isFullScreenVideoPlayerVisible() && activity.playerViewManager.playerView?.get() != null) {
            activity.playerViewManager.minimizeVideoOrSetToLiveOrSetToVideo()
        }

        onMenuItemSelected(d.menuItem, d.extras)

        // Live is highlighted in the menus as LiveStream, matching the selection
        // setLiveColorAndItems makes in the live item set.
        val menuItem = when (d.menuItem.id) {
            Menu.Item.Live.id -> Menu.Item.LiveStream
            else -> d.menuItem
        }

        // find returns null when the item is not in the current mini set, and that null is passed
        // on to setSelection as it is.
        miniMenu.setSelection(miniMenu.items.find { it.item.id == menuItem.id })

        // Only the Menu.UiItem entries of the expanded menu's adapter data are searched; any other
        // entries are skipped.
        expandedMenu.adapter.data
            .filterIsInstance<Menu.UiItem>()
            .find { it.item.id == menuItem.id }
            .also { expandedMenu.setSelection(it) }
    }

    fun release() {
        cd.clear()
    }

    private fun setMiniMenuColorAndItems(item: Menu.Item) {
        val isSelectedHome = item.id == Menu.Item.Home.id
        // The previous item counts as live if it belongs to the live item set or was Live chosen
        // from More.
        val isLiveItemSelected = Menu.Config.live().find { it.item.id == selectedMenuItemId } != null
        val wasLiveChosenFromMore = selectedMenuItemId == Menu.Item.Live.id
        val wasPreviousItemSelectedFromLive = isLiveItemSelected || wasLiveChosenFromMore

        // Only the step from a live item to Home restores the normal mini menu; every other
        // selection keeps the current bar.
        if (wasPreviousItemSelectedFromLive && isSelectedHome) {
            isLiveBottomBar = false
            activity.webViewManager.showHideEpgToolbarOrBackButton(true)
            miniMenu.items = Menu.Config.mini()
            miniMenu.setColors(R.color.menu_background, R.color.menu_text_selected, R.color.white)
        }
    }

    private fun setContentForNonLiveFragment(item: Menu.Item, extras: Bundle?) {
        val f: Any? = when (item) {
            Menu.Item.Home -> HomeFragment()
            Menu.Item.News -> NewsArchiveFragment()
            Menu.Item.LiveTiming -> activity.webViewManager
                .createNonFullscreenWebViewFragmentUrlFromConfig("live_timing")
            Menu.Item.LiveUpdates -> activity.webViewManager
                .createNonFullscreenWebViewFragmentUrlFromConfig("live_text")
            Menu.Item.LiveMaps -> activity.webViewManager
                .startWebViewWithPlusUserCheck("live_maps")
            // startLiveContent switches to the live bar and returns whatever the player manager
            // loads. If that is null, nothing is committed and selectedMenuItemId keeps its old
            // value.
            Menu.Item.LiveStream -> startLiveContent()
            Menu.Item.Live -> startLiveContent()
            Menu.Item.Videos -> {
                // A missing extras bundle gives channel 0.
                val id = extras?.getInt("channelId") ?: 0
                VideosV2Fragment.create(id)
            }
            // Highlights opens the same videos screen with a fixed channel id.
            Menu.Item.Highlights -> VideosV2Fragment.create(121713)
            Menu.Item.Info -> InfoFragment()
            Menu.Item.Terms -> activity.webViewManager
                .createNonFullscreenWebViewFragmentUrlFromConfig("terms")
            Menu.Item.Privacy -> activity.webViewManager
                .createNonFullscreenWebViewFragmentUrlFromConfig("privacy")
            Menu.Item.ChampionshipStanding -> activity.webViewManager
                .createNonFullscreenWebViewFragmentUrlFromConfig("championship_standings")
            Menu.Item.Settings -> SettingsFragment()
            Menu.Item.Contact -> activity.webViewManager
                .createNonFullscreenWebViewFragmentUrlFromConfig("contact")
            Menu.Item.ESports -> activity.webViewManager
                .createNonFullscreenWebViewFragmentUrlFromConfig("esports")
            Menu.Item.Shop -> activity.webViewManager
                .createNonFullscreenWebViewFragmentUrlFromConfig("shop")
            Menu.Item.OnBoard -> activity.webViewManager
                .startWebViewWithPlusUserCheck("on_board")
            Menu.Item.About -> activity.webViewManager
                .createNonFullscreenWebViewFragmentUrlFromConfig("about")
            Menu.Item.Podcast -> activity.webViewManager
                .createNonFullscreenWebViewFragmentUrlFromConfig("podcast")
            Menu.Item.Calendar -> activity.webViewManager
                .createNonFullscreenWebViewFragmentUrlFromConfig("calendar")
            Menu.Item.Teams -> activity.webViewManager
                .createNonFullscreenWebViewFragmentUrlFromConfig("teams")
            Menu.Item.Results -> activity.webViewManager
                .createNonFullscreenWebViewFragmentUrlFromConfig("results")
            else -> EmptyFragment()
        }

        (f as? Fragment)?.let {
            // Results that are not Fragment instances are dropped without any transaction, and the
            // id is not recorded.
            selectedMenuItemId = item.id
            activity.supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, it).commit()
        }
    }

    private fun startLiveContent(): LiveFragment? {
        setLiveColorAndItems()
        return activity.playerViewManager.loadLiveFragmentWithBottomBar()
    }

    private fun startContentForLiveFragment(item: Menu.Item, extras: Bundle?) {
        val f = when (item) {
            // Inside the live screen, web content is created with WebViewFragment directly rather
            // than the manager's non-fullscreen factory.
            Menu.Item.LiveTiming -> WebViewFragment.createWithUrlFromConfig("live_timing")
            Menu.Item.LiveUpdates -> WebViewFragment.createWithUrlFromConfig("live_text")
            Menu.Item.LiveMaps -> activity.webViewManager.startWebViewWithPlusUserCheck("live_maps")
            // LiveStream shows EPG details from the live fragment in landscape, or a full
            // EpgFragment in portrait. If liveFragment is null in landscape, nothing is committed.
            Menu.Item.LiveStream -> if (activity.isLandscape) activity.liveFragment?.createEpgDetailsFragment()
            else EpgFragment()
            else -> EmptyFragment()
        }

        // Runs even when no fragment was produced, so in landscape the player still expands.
        if (item == Menu.Item.LiveStream && activity.isLandscape) {
            activity.liveFragment?.expandVideoPlayer()
        }

        (f as? Fragment)?.let {
            selectedMenuItemId = item.id

            // In landscape the content goes into the details pane; in portrait it goes into the
            // container inside the live fragment.
            activity.supportFragmentManager.beginTransaction()
                .replace(if (activity.isLandscape) R.id.detailsContainer else R.id.fragmentInsideFragmentContainer, it)
                .commit()

            // In portrait, the details fragment is only shown for the live stream.
            if (!activity.isLandscape) {
                // Looked up right after the replace is only scheduled by commit, so this finds
                // whatever is currently attached to the details container.
                val detailsFragment = activity.supportFragmentManager.findFragmentById(R.id.detailsContainer)
                if (item != Menu.Item.LiveStream) {
                    detailsFragment?.also {
                        activity.supportFragmentManager.beginTransaction()
                            .hide(it)
                            .commit()
                    }
                } else {
                    detailsFragment?.also {
                        activity.supportFragmentManager.beginTransaction()
                            .show(it)
                            .commit()
                    }
                }
            }
        }
    }

    private fun setLiveColorAndItems() {
        // From here on, startContent uses the live table until choosing Home after a live item
        // restores the normal bar.
        isLiveBottomBar = true
        val items = Menu.Config.live()
        val selectedItem = Menu.UiItem(Menu.Item.LiveStream)
        miniMenu.items = items
        miniMenu.setColors(R.color.white, R.color.menu_text_selected, R.color.black)
        // LiveStream is highlighted whether the live screen was reached through Live or
        // LiveStream.
        miniMenu.setSelection(selectedItem)
    }

    fun openHomeOrTryToCloseApp() {
        // Back on Home follows a two-press exit; back anywhere else returns to Home.
        if (selectedMenuItemId == Menu.Item.Home.id) {
            if (shouldExit) {
                activity.finish()
            } else {
                shouldExit = true
                Toast.makeText(activity, R.string.close_app, Toast.LENGTH_SHORT).show()
                // After 2000 ms the exit is disarmed again, so presses further apart only show the
                // toast again.
                Handler().postDelayed({
                    shouldExit = false
                }, 2000)
            }
        } else {
            startHome()
        }
    }
}
