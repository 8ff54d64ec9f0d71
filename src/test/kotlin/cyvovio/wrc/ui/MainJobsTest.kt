/*
 * Drives the started app through user tasks and checks the screens, player states and loaded URLs
 * that result. The tasks are signing up and in from the user drawer, filtering news and opening an
 * article, playing a free and a paid video, opening live, and starting a purchase. Each test
 * starts through MainHost.startHome and acts by taps or direct calls on playerViewManager. It
 * waits with until for the asynchronous UI before asserting. Accounts are created through
 * InPlayer.accounts before the app starts or during the test, so the sign-in flows find an
 * existing account.
 */
package cyvovio.wrc.ui

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import androidx.core.view.GravityCompat
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.sdk.inplayer.configuration.InPlayer
import cyvovio.wrc.R
import cyvovio.wrc.await
import cyvovio.wrc.config.Menu.Item
import cyvovio.wrc.ui.base.webview.WebViewFragment
import cyvovio.wrc.ui.live.LiveFragment
import cyvovio.wrc.ui.news.NewsAdapter
import cyvovio.wrc.ui.player.PlayerUiState
import cyvovio.wrc.ui.player.PlayerView
import cyvovio.wrc.ui.player.SignInPlayerOverlayView
import cyvovio.wrc.ui.user.UserDetailsFragment
import cyvovio.wrc.ui.user.UserLoginFragment
import cyvovio.wrc.ui.videos.v2.VideosV2DetailsFragment
import cyvovio.wrc.ui.wrcplus.InfoFragment
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainJobsTest : MainHost() {

    private val drawer get() = find<DrawerLayout>(R.id.drawerLayout)

    /**
     * This is re-read on every access, because the drawer swaps UserLoginFragment and
     * UserDetailsFragment in userFragmentContainer.
     */
    private val userScreen get() = main.supportFragmentManager.findFragmentById(R.id.userFragmentContainer)

    /**
     * This is null while no player view exists, as when the sign-in overlay is shown instead of a
     * player.
     */
    private val player get() = main.playerViewManager.playerView?.get()

    private val playerState get() = main.playerViewManager.playerUiState.currentPlayerState

    /**
     * Clicks the first child whose visible texts contain title. Only children the RecyclerView has
     * laid out are searched, so the item must already be on screen.
     */
    private fun tapTitle(list: View, title: String) = (list as RecyclerView).children.first { title in it.texts() }.performClick()

    private fun openDrawer() {
        find<View>(R.id.user).performClick()
        // Waits for the user fragment's view as well as the open drawer, because signIn and later
        // steps read that view with requireView.
        until { drawer.isDrawerOpen(GravityCompat.END) && userScreen?.view != null }
    }

    private fun signIn(password: String) {
        // Throws unless the user fragment's view exists, so callers open the drawer first.
        val login = userScreen!!.requireView()
        login.find<EditText>(R.id.emailEditText).setText("fan@example.org")
        login.find<EditText>(R.id.passwordEditText).setText(password)
        login.find<View>(R.id.signInButton).performClick()
    }

    /** An account of the InPlayer stand-in, signed out again, with World RX+ if [plus]. */
    private fun account(plus: Boolean) = InPlayer.accounts.run {
        // Password and repeat match so the account is created. The logOut below leaves it existing
        // but signed out.
        createAccount("Fan", "fan@example.org", "secret1", "secret1", hashMapOf())
        // 198006 is passed exactly as the purchase the app's plus check looks for.
        if (plus) addPurchase(198006)
        logOut()
    }

    @Test
    fun theUserDrawersSignUpAndLoginSwitchItToTheDetails() {
        startHome()
        openDrawer()
        assertTrue(userScreen is UserLoginFragment)

        // dialogAfter returns only a dialog other than the one showing before, so this is the
        // sign-up dialog the button opens.
        val signUp = dialogAfter { userScreen!!.requireView().find<View>(R.id.signUpButton).performClick() }
        signUp.find<EditText>(R.id.emailEditText).setText("fan@example.org")
        signUp.find<EditText>(R.id.passwordEditText).setText("secret1")
        signUp.find<EditText>(R.id.passwordRepeatEditText).setText("secret1")
        signUp.find<CheckBox>(R.id.termsCheckBox).isChecked = true
        signUp.find<View>(R.id.signUpButton).performClick()
        // signed up and in: the drawer closes, and shows the details when opened
        until { userScreen is UserDetailsFragment && !drawer.isDrawerOpen(GravityCompat.END) }
        // A successful sign-up dismisses its own dialog.
        assertFalse(signUp.isShowing)

        openDrawer()
        userScreen!!.requireView().find<View>(R.id.logoutButton).performClick()
        until { userScreen is UserLoginFragment && !drawer.isDrawerOpen(GravityCompat.END) }
        openDrawer()
        // A wrong password keeps the login fragment and shows errorText. That view is fetched once
        // and polled until it shows.
        signIn("wrong")
        val error = userScreen!!.requireView().find<View>(R.id.errorText)
        until { error.isShown }
        assertEquals(listOf("Wrong e-mail or password"), error.texts())
        // Retrying with the right password in the same login view switches to the details and
        // closes the drawer.
        signIn("secret1")
        until { userScreen is UserDetailsFragment && !drawer.isDrawerOpen(GravityCompat.END) }
    }

    @Test
    fun theNewsArchivesFilterNarrowsTheListAndAnItemOpensItsArticle() {
        startHome()
        tap(Item.News)
        // This is re-read on each call, because the fragment and adapter appear only after the tap
        // and change when the filter applies; it returns null until they exist.
        fun news() = (content?.view?.find<RecyclerView>(R.id.recyclerView)?.adapter as NewsAdapter?)?.news?.map { it.teaser.config.title }
        // The unfiltered archive shows 5 items.
        until { news()?.size == 5 }
        val archive = content!!.requireView()

        // Opens the months filter and clicks list position 1, which narrows the list to 2 items.
        archive.find<View>(R.id.months).performClick()
        archive.find<ListView>(R.id.filter_list).performItemClick(null, 1, 0)
        until { news()?.size == 2 }
        assertEquals(listOf("Hansen brothers shine in Catalunya", "The 2021 season at a glance"), news())
        tapTitle(archive.find(R.id.recyclerView), "Hansen brothers shine in Catalunya")
        until { main.webViewManager.webViewFragment?.webView?.let { shadowOf(it).lastLoadedUrl } != null }
        // The expected URL is the config URL with http switched to https and config.json replaced
        // by web/news-9004.
        assertEquals(host.server.configUrl.replace("http://", "https://").replace("config.json", "web/news-9004"),
            shadowOf(main.webViewManager.webViewFragment!!.webView).lastLoadedUrl)
        assertTrue(find<View>(R.id.webViewContainer).isShown)
    }

    @Test
    fun aFreeVideoFromAListOpensItsDetailsPageWhereThePlayerEndsAtTheLicenceErrorAndMoves() {
        startHome()
        tapTitle(home()!!.find<View>(R.id.dailyVideosView).find(R.id.recyclerView), "Höljes: the final")
        // Waits until the details page shows Error 103, the state the player reaches here.
        until { (content as? VideosV2DetailsFragment)?.view?.texts()?.contains("Error 103") == true }
        val page = content as VideosV2DetailsFragment
        assertEquals(5001, page.requireArguments().getInt("videoId"))
        assertEquals(PlayerUiState.STATE_INLINE, playerState)

        // what the player's fullscreen, minimise and close buttons call (at the licence error it shows no controls)
        val fullscreen = find<FrameLayout>(R.id.fullScreenVideoPlayerContainer)
        val minimized = find<FrameLayout>(R.id.minimizeVideoPlayerContainer)
        // These are called directly because the player shows no controls at the licence error.
        // Fullscreen reparents the player view into fullScreenVideoPlayerContainer.
        main.playerViewManager.fullScreenButtonClicked(false)
        assertEquals(listOf(PlayerUiState.STATE_FULLSCREEN, fullscreen), listOf(playerState, player!!.parent))
        // Back leaves fullscreen first and moves the player back into the page's playerContainer.
        main.onBackPressed()
        assertEquals(listOf(PlayerUiState.STATE_INLINE, page.playerContainer), listOf(playerState, player!!.parent))
        assertFalse(fullscreen.isShown)
        // Minimising moves the player into minimizeVideoPlayerContainer and makes that container
        // visible.
        main.playerViewManager.onFakePIPButtonClick()
        assertEquals(listOf(PlayerUiState.STATE_FAKE_PICTURE_IN_PICTURE, minimized), listOf(playerState, player!!.parent))
        assertTrue(minimized.isShown)
        // Closing the minimised player leaves no active player and hides the container.
        main.playerViewManager.closeMinimizedVideoPlayerIfISOpen()
        assertEquals(PlayerUiState.STATE_NO_ACTIVE_PLAYER, playerState)
        assertFalse(minimized.isShown)
    }

    @Test
    fun aPayVideoSignedOutShowsTheSignInOverlayAndTheDrawerAndStartsAgainAfterSignIn() {
        // The account has the purchase but is signed out, so the paid video asks for sign-in
        // first.
        account(plus = true)
        startHome()
        tapTitle(home()!!.find<View>(R.id.dailyVideosView).find(R.id.recyclerView), "Höljes: the final")
        // Waits until the related-video lane has children, since tapTitle only searches laid-out
        // children.
        until { (content as? VideosV2DetailsFragment)?.view?.find<RecyclerView>(R.id.videoLaneRecyclerView)?.childCount ?: 0 > 0 }
        val page = content as VideosV2DetailsFragment

        tapTitle(page.requireView().find(R.id.videoLaneRecyclerView), "Catalunya: full highlights")
        // Signed out, the pay video puts a SignInPlayerOverlayView in the player container and
        // opens the drawer, and no player view is created.
        until { page.playerContainer!!.children.any { it is SignInPlayerOverlayView } && drawer.isDrawerOpen(GravityCompat.END) }
        assertEquals(null, player)

        // The drawer's login view must exist before signIn reads it.
        until { userScreen?.view != null }
        signIn("secret1")
        // After sign-in the video starts again, reaching the same Error 103 state as the free one,
        // and the drawer closes.
        until { page.playerContainer!!.texts().contains("Error 103") && !drawer.isDrawerOpen(GravityCompat.END) }
        // single() also proves the overlay was removed, leaving only the PlayerView.
        assertTrue(page.playerContainer!!.children.single() is PlayerView)
    }

    @Test
    fun liveAutoOpensTheLiveAsset() {
        // Fixes the Joda clock so the live screen sees this moment; MainHost.stopHost restores the
        // system clock.
        DateTimeUtils.setCurrentMillisFixed(DateTime.parse("2021-08-29T15:30:00+03:00").millis)
        account(plus = true)
        startHome()
        // Authenticating through the account API signs the user in without going through the
        // drawer.
        InPlayer.accounts.authenticate("fan@example.org", "secret1")
        tap(Item.Live)
        // configUrl is read by reflection and is non-null only once the player has been given its
        // config.
        until { content is LiveFragment && player?.parent != null && configUrl(player!!) != null }

        assertEquals((content as LiveFragment).liveFragmentPlayerFrameView, player!!.parent)
        // The live asset 5005 loads with autoplay, both seek flags and the signed-in userId, on
        // the content server's base URL.
        assertEquals(host.server.configUrl.replace("config.json",
            "video/5005/player-setting?autoplay=true&enableSeekForward=true&enableSeekBehind=true&userId=1"), configUrl(player!!))
    }

    @Test
    fun aPurchaseTapSignedOutOpensTheDrawerAndSignedInStartsTheBillingFlowWhichEndsUnpaid() {
        startHome()
        tap(Item.Info)
        // Returns the first product's start view only once it has a click listener, so no tap
        // lands before the product is wired.
        fun start() = (content as? InfoFragment)?.view?.find<RecyclerView>(R.id.products)?.children?.firstOrNull()
            ?.find<View>(R.id.start)?.takeIf { it.hasOnClickListeners() }
        until { start() != null }

        // Signed out, the tap opens the drawer instead of billing.
        start()!!.performClick()
        until { drawer.isDrawerOpen(GravityCompat.END) }
        // Creating the account here leaves it signed in (account() has to log out explicitly), so
        // the second tap goes to billing.
        InPlayer.accounts.createAccount("Fan", "fan@example.org", "secret1", "secret1", hashMapOf())
        // false closes the drawer without animation, so it is shut before the next tap.
        drawer.closeDrawer(GravityCompat.END, false)
        start()!!.performClick()
        // The billing outcome is logged under the tag PlayStore, and the test waits for that
        // entry.
        until { ShadowLog.getLogsForTag("PlayStore").isNotEmpty() }
        assertEquals("The purchase sheet is closed without paying", ShadowLog.getLogsForTag("PlayStore").single().msg)
        assertFalse(drawer.isDrawerOpen(GravityCompat.END))
        // The plus check runs on the io scheduler and must emit exactly false: closing the sheet
        // without paying grants nothing.
        assertEquals(listOf(false), app.userManager.isPlusUser().subscribeOn(Schedulers.io()).await().values())
    }

    /**
     * Follows the private fields player, videoConfigConvertible and configUrl by reflection. A
     * null anywhere stops the chain and returns null. getDeclaredField only sees fields declared
     * on the runtime class itself, and throws if a name is absent.
     */
    private fun configUrl(view: PlayerView): Any? =
        listOf("player", "videoConfigConvertible", "configUrl").fold(view as Any?) { value, name ->
            value?.let { it.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(it) }
        }
}
