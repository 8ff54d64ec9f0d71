/*
 * Acts as the app's single main screen: it owns the menu, player and web view managers, listens to
 * app-wide click and user-state streams, and routes each event to the right manager or drawer.
 * onCreate subscribes to those streams and onPostCreate wires the views, so the drawers and player
 * exist before home or a push deep link is opened. The EPG lives in the start drawer and the user
 * panel in the end drawer, and a blur layer fades in with their slide. Buying goes from a login
 * check through a plus-user check, billing, server validation and acknowledgement, and ends with a
 * user-state broadcast that refreshes the UI. Every Rx subscription is held in one
 * CompositeDisposable that is disposed in onDestroy.
 */
package cyvovio.wrc.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.sdk.inplayer.configuration.InPlayer

import io.alterac.blurkit.BlurLayout
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import cyvovio.wrc.R
import cyvovio.wrc.analytics.AnalyticsProvider.UserAction
import cyvovio.wrc.billing.BillingManager
import cyvovio.wrc.config.Menu
import cyvovio.wrc.app
import cyvovio.wrc.dp2px
import cyvovio.wrc.hideSoftKeyboard
import cyvovio.wrc.isPortrait
import cyvovio.wrc.isTablet
import cyvovio.wrc.io.pojo.DeepLinkEvent
import cyvovio.wrc.io.pojo.Epg
import cyvovio.wrc.io.pojo.TeaserFeed
import cyvovio.wrc.io.pojo.Video
import cyvovio.wrc.ui.chromecast.mediaroute.ChromecastButton
import cyvovio.wrc.ui.home.epg.HomeEpgView
import cyvovio.wrc.ui.live.LiveFragment
import cyvovio.wrc.ui.menu.MenuManager
import cyvovio.wrc.ui.menu.expanded.ExpandedMenuView
import cyvovio.wrc.ui.news.NewsArchiveFragment
import cyvovio.wrc.ui.player.PlayerUiState
import cyvovio.wrc.ui.update.UpdateCheckActivity
import cyvovio.wrc.ui.user.UserView
import cyvovio.wrc.ui.videos.PlayerViewManager
import cyvovio.wrc.ui.webview.WebViewManager

import org.json.JSONObject

/**
 * Listens to its own DrawerLayout so drawer sliding, settling, opening and closing can drive the
 * blur layer, the keyboard and per-drawer refreshes.
 */
class MainActivity : UpdateCheckActivity(), DrawerLayout.DrawerListener {

    /**
     * Holds every subscription made here, including the nested ones in the purchase flow, so one
     * dispose in onDestroy cuts them all; anything added after that is disposed at once by RxJava.
     */
    private val disposables = CompositeDisposable()

    /**
     * Created on first access with this activity as host, so it is only built when a callback or a
     * setup step needs it.
     */
    val menuManager: MenuManager by lazy { MenuManager(this) }

    val playerViewManager: PlayerViewManager by lazy { PlayerViewManager(this) }

    val webViewManager: WebViewManager by lazy { WebViewManager(this) }

    /**
     * Private because only the purchase flow and onDestroy use it.
     */
    private val billingManager: BillingManager by lazy { BillingManager(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Tablets are locked to sensor landscape and phones to portrait; the drawer widths set in
        // setupUser and setupEpg depend on this orientation.
        requestedOrientation = if (app.isTablet) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        app.pushNotificationsManager.initProvider()

        // Initialises the shared cast context before the route button is bound to it.
        CastContext.getSharedInstance(this)
        val button = findViewById<ChromecastButton>(R.id.mediaRouteButton)
        CastButtonFactory.setUpMediaRouteButton(this, button)

        disposables.add(app.newsItemClick.subscribe {
            webViewManager.onNewsItemSelected(it)
        })
        disposables.add(app.teaserButtonClick.subscribe {
            onTeaserButtonClick(it)
        })
        disposables.add(app.userStateChange.subscribe {
            onUserStateChanged()
        })
        // The live badge is shown only when the EPG reports live and the EPG icon is itself
        // visible; live with a hidden icon still gives GONE.
        disposables.add(findViewById<HomeEpgView>(R.id.epgView).liveStateObservable.subscribe {
            findViewById<TextView>(R.id.epgLiveBadge).visibility =
                if (it && findViewById<View>(R.id.epg).visibility == View.VISIBLE) View.VISIBLE else View.GONE
        })
        disposables.add(app.purchaseItemClick.subscribe {
            purchaseItemClick(it)
        })
        disposables.add(app.epgItemClick.subscribe {
            onEpgItemSelected(it)
        })

        // One interstitial request is made per activity creation.
        startInterstitialAd()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The user view is set up first so its icon gets its first colour before the drawer
        // listener and the blur are attached.
        setupUser()
        setupMenu()
        setupEpg()
        setupDrawer()
        setupBlurEffect()
        setSupportActionBar(findViewById<View>(R.id.toolbarLayout).findViewById(R.id.toolbar))
        supportActionBar?.title = ""

        playerViewManager.run {
            // Saves the window's system UI flags before the player changes them, so
            // onWindowFocusChanged can restore them later.
            tempSystemUiVisibility = window.decorView.systemUiVisibility
            setup()
            lifecycle.addObserver(this)
        }

        // Home is started only when no push deep link was consumed, so a menu, live or video link
        // isn't replaced by the home screen.
        if (!checkPushDeepLink()) menuManager.startHome()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so checkPushDeepLink reads the extras of the new push, not
        // those of the launch intent.
        setIntent(intent)
        if (checkPushDeepLink()) {
            playerViewManager.isDeepLink = true
        }
    }

    override fun onDestroy() {
        // Managers are released before super.onDestroy, while the activity and its views still
        // exist.
        billingManager.destory()
        disposables.dispose()
        menuManager.release()
        webViewManager.release()
        playerViewManager.release()
        InPlayer.Notification.unsubscribe()
        super.onDestroy()
    }

    private fun setupMenu() {
        menuManager.setup()
    }

    /**
     * Resolves a teaser in priority order: an in-app menu link wins; otherwise a video link plays
     * by id and payment config, a non-live URL opens as a news web view, and a live link jumps to
     * the Live menu. A teaser with no link does nothing.
     */
    private fun onTeaserButtonClick(item: TeaserFeed.Item) {
        val linkItem = item.linkAppMenuItem()

        if (linkItem != null) {
            app.deepLinkEvents.onNext(DeepLinkEvent(linkItem))
        } else {
            item.link?.apply {
                when {
                    video != null -> {
                        // Only the id and the payment config are filled in; the other fields stay
                        // null.
                        val teaserVideo = Video(video.id, null, null, null, video.config?.payment, null)
                        app.videoItemClick.onNext(teaserVideo)
                    }
                    !liveStream -> {
                        webViewManager.createNewsDetailsWebViewFragmentFromUrlAndShowIt(url)
                    }
                    else -> {
                        app.deepLinkEvents.onNext(DeepLinkEvent(Menu.Item.Live))
                    }
                }
            }
        }
    }

    /**
     * A login or logout closes the user drawer, recolours the icon, and lets the player resume any
     * video that was held back until the user state changed.
     */
    private fun onUserStateChanged() {
        if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.END)) {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.END)
        }
        updateUserColor()
        playerViewManager.startTempVideoIfExist()
    }

    /**
     * Not logged in opens the user drawer so the user can sign in first; logged in but not plus
     * starts billing; already plus only shows a toast.
     */
    private fun purchaseItemClick(skuDetails: SkuDetails) {
        disposables.add(app.userManager.isLoggedIn()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (!it) {
                    showUser()
                } else {
                    val disposable = app.userManager.isPlusUser()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { plus, _ ->
                            if (!plus) {
                                purchase(skuDetails)
                            } else {
                                Toast.makeText(this, R.string.subscription_already_exists, Toast.LENGTH_LONG).show()
                            }
                        }

                    // The inner subscription is tracked as well, so it is disposed with the
                    // activity.
                    disposables.add(disposable)
                }
            }, {
                it.printStackTrace()
            })
        )
    }

    /**
     * The billing call can return several purchases, and each is handled on its own.
     */
    private fun purchase(skuDetails: SkuDetails) {
        disposables.add(billingManager.purchase(skuDetails)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                for (purchase in it) {
                    handlePurchase(purchase)
                }
            }, {
                it.printStackTrace()
            })
        )
    }

    /**
     * Only a purchased, unacknowledged item goes to the server for validation and, if valid, to
     * billing acknowledgement. A failure in that chain resubscribes it up to three more times.
     * Every path, pending or acknowledged included, ends by emitting userStateChange so the user
     * views refresh.
     */
    private fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val d = app.userManager.validate(purchase)
                    .flatMap {
                        // An invalid purchase isn't acknowledged and simply yields false.
                        if (it) billingManager.acknowledge(purchase.purchaseToken) else Single.just(false)
                    }
                    .retry(3)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { _, _ ->
                        app.userStateChange.onNext("")
                    }
                disposables.add(d)
            } else {
                app.userStateChange.onNext("")
            }
        } else {
            app.userStateChange.onNext("")
        }
    }

    private fun setupDrawer() {
        findViewById<DrawerLayout>(R.id.drawerLayout).addDrawerListener(this)
        // The scrim is transparent because the blur layer supplies the dimmed backdrop behind an
        // open drawer.
        findViewById<DrawerLayout>(R.id.drawerLayout).setScrimColor(Color.TRANSPARENT)

        // Both drawers start closed, whatever state the layout was restored with.
        if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
        }

        if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.END)) {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.END)
        }
    }

    private fun setupBlurEffect() {
        findViewById<BlurLayout>(R.id.blurLayout).setFPS(0)
        // Alpha 0 keeps the blur hidden until a drawer slides; onDrawerSlide then raises it.
        findViewById<BlurLayout>(R.id.blurLayout).setAlpha(0f)
        // Ten dp is converted to pixels for the current screen density.
        findViewById<BlurLayout>(R.id.blurLayout).setCornerRadius(10f.dp2px())
        findViewById<BlurLayout>(R.id.blurLayout).setBlurRadius(5)
    }

    private fun setupEpg() {
        findViewById<HomeEpgView>(R.id.epgView).run {
            lifecycle.addObserver(this)
        }

        findViewById<ImageView>(R.id.epg).setOnClickListener {
            toggleEpg()
            app.analyticsManager.onUserAction(UserAction.EpgViewOpen)
        }
        findViewById<HomeEpgView>(R.id.epgView).close.setOnClickListener {
            toggleEpg()
            app.analyticsManager.onUserAction(UserAction.EpgViewClose)
        }

        // The EPG drawer spans the full width in portrait and 40% in landscape; a 2000 px wide
        // landscape screen gives 800 px.
        val widthRatio = if (isPortrait) 1f else 0.4f
        findViewById<HomeEpgView>(R.id.epgView).layoutParams.width =
            (resources.displayMetrics.widthPixels * widthRatio).toInt()

        // Sets the first badge state; after this the liveStateObservable subscription in onCreate
        // keeps it current.
        findViewById<TextView>(R.id.epgLiveBadge).visibility =
            if (findViewById<HomeEpgView>(R.id.epgView).isLive) View.VISIBLE else View.GONE
    }

    private fun setupUser() {
        findViewById<UserView>(R.id.userView).run {
            lifecycle.addObserver(this)
        }

        // This runs alongside onUserStateChanged, so every user-state event recolours the icon
        // twice.
        disposables.add(app.userStateChange.subscribe {
            updateUserColor()
        })
        findViewById<ImageView>(R.id.user).setOnClickListener {
            toggleUser()
            app.analyticsManager.onUserAction(UserAction.UserViewOpen)
        }
        findViewById<UserView>(R.id.userView).close.setOnClickListener {
            toggleUser()
            app.analyticsManager.onUserAction(UserAction.UserViewClose)
        }

        // Uses the same width rule as the EPG drawer.
        val widthRatio = if (isPortrait) 1f else 0.4f
        findViewById<UserView>(R.id.userView).layoutParams.width =
            (resources.displayMetrics.widthPixels * widthRatio).toInt()

        updateUserColor()
    }

    /**
     * Asks the user manager off the main thread, then tints the user icon with the accent colour
     * when logged in and white otherwise; SRC_ATOP paints only over the icon's opaque pixels.
     */
    private fun updateUserColor() {
        disposables.add(app.userManager.isLoggedIn()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val colorOnLogged = ContextCompat.getColor(this, R.color.colorAccent)
                val color = if (it) colorOnLogged else Color.WHITE
                findViewById<ImageView>(R.id.user).setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }, {
                it.printStackTrace()
            })
        )
    }

    fun toggleUser() {
        if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.END)) {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.END)
        } else {
            findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.END)
        }
    }

    /**
     * Passing false closes the end drawer with no animation.
     */
    fun closeUserWithoutAnim() {
        if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.END)) {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.END, false)
        }
    }

    /**
     * Opens the user drawer only if it is closed; unlike toggleUser it never closes it.
     */
    internal fun showUser() {
        if (!findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.END)) {
            findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.END)
        }
    }

    private fun toggleEpg() {
        if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
        } else {
            findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START)
        }
    }

    /**
     * Acts only when no LiveFragment exists. It toggles the EPG drawer, which closes it when the
     * click came from the open drawer, marks Live in the expanded menu, asks the menu manager to
     * show it, and then scrolls to the asset.
     */
    private fun onEpgItemSelected(asset: Epg.Asset) {
        if (liveFragment == null) {
            toggleEpg()
            val uiItem = Menu.UiItem(Menu.Item.Live)
            findViewById<ExpandedMenuView>(R.id.expandedMenu).setSelection(uiItem)
            menuManager.onMenuItemSelected(uiItem.item, null)
            // delayed so the live fragment is added before scrolling
            Handler().postDelayed({
                liveFragment?.scrollToEpgItemAndOpenIt(asset)
            }, 100)
        }
    }

    /**
     * Each press does exactly one thing, in this order: full-screen player, minimised player,
     * full-screen web view, web view back stack, expanded menu, user drawer, EPG drawer, news
     * filter, then home or exit.
     */
    override fun onBackPressed() {
        applicationContext.app.analyticsManager.onBackPressed()
        when {
            // The full-screen branch needs a live player view reference; without one the press
            // falls through to the next checks.
            isFullScreenVideoPlayerVisible() && playerViewManager.playerView?.get() != null -> {
                playerViewManager.run {
                    minimizeVideoOrSetToLiveOrSetToVideo()
                }
            }
            isMinimizeVideoPlayerVisible() -> {
                playerViewManager.closeMinimizedVideoPlayerIfISOpen()
            }
            isFullScreenWebViewContainerVisible() -> {
                webViewManager.closeWebViewAndHideContainer()
            }
            isWebViewFragmentCreated() -> {
                webViewManager.backWebViewIfAvailable()
            }
            findViewById<ExpandedMenuView>(R.id.expandedMenu).isOpen -> {
                findViewById<ExpandedMenuView>(R.id.expandedMenu).close()
            }
            findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.END) -> {
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.END)
            }
            findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START) -> {
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
            }
            getNewsFragment()?.isFilterOpen() == true -> {
                getNewsFragment()?.closeFilter()
            }
            else -> {
                menuManager.openHomeOrTryToCloseApp()
            }
        }
    }

    /**
     * Redraws the blur while a drawer settles so it matches the content under the moving drawer.
     */
    override fun onDrawerStateChanged(newState: Int) {
        if (newState == DrawerLayout.STATE_SETTLING) {
            findViewById<BlurLayout>(R.id.blurLayout).invalidate()
        }
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        // The slide offset runs from 0 to 1 and is used directly as the blur's alpha; a half-open
        // drawer gives 0.5.
        findViewById<BlurLayout>(R.id.blurLayout).setAlpha(slideOffset)
    }

    override fun onDrawerClosed(drawerView: View) {
        // move focus off the drawer's inputs so the keyboard can be hidden
        drawerView.requestFocus()
        hideSoftKeyboard()
    }

    override fun onDrawerOpened(drawerView: View) {
        // The open drawer is matched by view identity: the EPG scrolls to its next event, and the
        // user drawer refreshes its colour and content.
        if (drawerView == findViewById<HomeEpgView>(R.id.epgView)) {
            findViewById<HomeEpgView>(R.id.epgView).scrollToNextEvent()
        }
        if (drawerView == findViewById<UserView>(R.id.userView)) {
            updateUserColor()
            findViewById<UserView>(R.id.userView).updateView()
        }
    }

    /**
     * Returns the first NewsArchiveFragment the fragment manager holds, or null.
     */
    private fun getNewsFragment(): NewsArchiveFragment? {
        return supportFragmentManager.fragments.firstOrNull {
            it is NewsArchiveFragment
        } as NewsArchiveFragment?
    }

    /**
     * Looked up anew on each read, so it is null until the Live menu's fragment has been added.
     */
    internal val liveFragment: LiveFragment? get() {
        return supportFragmentManager.fragments.firstOrNull {
            it is LiveFragment
        } as LiveFragment?
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // The player manager is told about the mode change after the framework handles it.
        playerViewManager.onPictureInPictureModeChanged(isInPictureInPictureMode)
    }

    /**
     * Closes a full-screen web view, or else leaves Live for home, and still returns the
     * framework's own result.
     */
    override fun onSupportNavigateUp(): Boolean {
        applicationContext.app.analyticsManager.onBackPressed()
        when {
            isFullScreenWebViewContainerVisible() -> {
                webViewManager.closeWebViewAndHideContainer()
            }
            liveFragment != null -> {
                menuManager.startHome()
            }
        }
        return super.onSupportNavigateUp()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Full-screen playback with focus hides the system bars; any other case restores the flags
        // saved in onPostCreate.
        if (playerViewManager.playerUiState.currentPlayerState == PlayerUiState.STATE_FULLSCREEN && hasFocus) {
            playerViewManager.hideSystemUI()
        } else {
            window.decorView.systemUiVisibility = playerViewManager.tempSystemUiVisibility
        }
        super.onWindowFocusChanged(hasFocus)
    }

    internal fun isMinimizeVideoPlayerVisible(): Boolean {
        // The safe call makes a missing container count as not visible.
        return findViewById<FrameLayout>(R.id.minimizeVideoPlayerContainer)?.visibility == View.VISIBLE
    }

    internal fun isFullScreenVideoPlayerVisible(): Boolean {
        return findViewById<FrameLayout>(R.id.fullScreenVideoPlayerContainer)?.visibility == View.VISIBLE
    }

    private fun isFullScreenWebViewContainerVisible(): Boolean {
        return findViewById<FrameLayout>(R.id.webViewContainer).visibility == View.VISIBLE
    }

    private fun isWebViewFragmentCreated(): Boolean {
        return webViewManager.webViewFragment != null
    }

    /**
     * Reads the push payload's JSON "userdata" object and picks its type from pushType, or from
     * type when that is empty. Type 1 opens the menu item whose deepLinkKey equals "menu", 2 opens
     * the URL in a web view, 3 opens Live and 4 plays a video by id. It returns true only for 1
     * with a matching item, 3 and 4.
     */
    private fun checkPushDeepLink(): Boolean {
        var result = false
        if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
            try {
                // A missing value becomes an empty string, which JSONObject rejects; the catch
                // below absorbs that like any other parse error.
                val data = JSONObject(intent.getStringExtra("PUSH_RECEIVE_EVENT") ?: "")
                if (data.optJSONObject("userdata") != null) {
                    val pushData = data.optJSONObject("userdata")
                    val type = pushData.optString("pushType").ifEmpty { pushData.optString("type") }
                    when (type) {
                        "1" -> {
                            val item = Menu.Item.values().firstOrNull {
                                it.deepLinkKey == pushData.optString("menu")
                            }
                            if (item != null) app.deepLinkEvents.onNext(DeepLinkEvent(item))
                            result = item != null
                        }
                        "2" -> webViewManager.createNewsDetailsWebViewFragmentFromUrlAndShowIt(pushData.optString("url"))
                        "3" -> {
                            app.deepLinkEvents.onNext(DeepLinkEvent(Menu.Item.Live))
                            result = true
                        }
                        "4" -> {
                            openDeepLinkVideoWithId(
                                pushData.optInt("id"),
                                pushData.optBoolean("isPay", false)
                            )
                            result = true
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The extra is removed even after a failure, so the same push is never handled twice
            // from this intent.
            intent.removeExtra("PUSH_RECEIVE_EVENT")
        }
        return result
    }

    private fun openDeepLinkVideoWithId(videoId: Int, isPayVideo: Boolean) {
        // With no player view yet the video starts at once; with one it waits two seconds on the
        // main thread before starting.
        val playerView = playerViewManager.playerView
        if (playerView?.get() == null) {
            playerViewManager.startVideo(videoId, isPayVideo)
        } else {
            disposables.add(Single.timer(2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _, _ ->
                    playerViewManager.startVideo(videoId, isPayVideo)
                }
            )
        }
    }

    private fun startInterstitialAd() {
        val adUnitId = resources.getString(R.string.ad_interstitial_unit_id)
        val ad = PublisherInterstitialAd(this)
        ad.adUnitId = adUnitId
        // The listener is given the ad instance so it can act on that ad once loading ends.
        ad.adListener = ShowWhenLoadedAdListener(ad)
        ad.loadAd(PublisherAdRequest.Builder().build())
    }

    @Suppress("unused")
    companion object {
        /**
         * Forwards the host's push payload so the deep link survives the hop into this activity.
         */
        fun start(host: Activity) {
            val intent = Intent(host, MainActivity::class.java)
            if (host.intent.hasExtra("PUSH_RECEIVE_EVENT")) {
                intent.putExtra("PUSH_RECEIVE_EVENT", host.intent.getStringExtra("PUSH_RECEIVE_EVENT"))
            }
            host.startActivity(intent)
        }
    }
}
