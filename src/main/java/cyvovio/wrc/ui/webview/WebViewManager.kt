/*
 * Controls the web view fragment shown in the activity's webViewContainer and the toolbar state
 * around it. The create-and-show methods build a WebViewFragment from a config key or URL and
 * store it in webViewFragment. They then pause the player, swap the fragment in under the tag
 * bigWebViewFragment, lock the drawer and log a page impression, while shop keys or URLs go to the
 * external browser instead. Back handling and closing walk the web history before removing the
 * fragment, resuming the video and restoring the EPG controls, and plus-user checks are held in a
 * disposable bag that release clears.
 */
package cyvovio.wrc.ui.webview

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import android.widget.Toast

import androidx.drawerlayout.widget.DrawerLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import cyvovio.wrc.R
import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.getApp
import cyvovio.wrc.io.pojo.News
import cyvovio.wrc.isLandscape
import cyvovio.wrc.ui.MainActivity
import cyvovio.wrc.ui.base.webview.WebViewFragment
import cyvovio.wrc.ui.home.epg.HomeEpgView

class WebViewManager(val activity: MainActivity) {
    /**
     * Holds the fragment last created here; back handling reads its webView, and it is cleared
     * when the container is closed or shown with null.
     */
    var webViewFragment: WebViewFragment? = null
    private val cd = CompositeDisposable()

    /**
     * Returns true only when the web view stepped back in its history; with no history and no
     * fullscreen web view it asks the menu manager to go home or close the app, yet still returns
     * false.
     */
    fun backWebViewIfAvailable(): Boolean {
        val webView = webViewFragment?.webView
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            } else {
                if (!activity.playerViewManager.isFullscreenWebViewOpen()) {
                    activity.menuManager.openHomeOrTryToCloseApp()
                }
            }
        }
        return false
    }

    // Closes webview fragment in the webViewContainer
    fun closeWebViewAndHideContainer() {
        // Does nothing unless the player manager reports the fullscreen web view as open.
        if (activity.playerViewManager.isFullscreenWebViewOpen()) {
            val webViewFragment = activity.supportFragmentManager.findFragmentByTag("bigWebViewFragment")
            if (webViewFragment != null) {
                // Back navigation comes first, so the fragment is removed only once its history is
                // used up.
                if (!backWebViewIfAvailable()) {
                    activity.supportFragmentManager.beginTransaction().remove(webViewFragment).commit()
                    this.webViewFragment = null

                    activity.playerViewManager.playerView?.get()?.resumeVideo()
                    activity.findViewById<FrameLayout>(R.id.webViewContainer).visibility = View.INVISIBLE
                    showHideEpgToolbarOrBackButton(true)
                }
            } else {
                // No tagged fragment remains, so only the field, the player and the views are
                // reset.
                this.webViewFragment = null
                activity.playerViewManager.playerView?.get()?.resumeVideo()
                activity.findViewById<FrameLayout>(R.id.webViewContainer).visibility = View.INVISIBLE
                showHideEpgToolbarOrBackButton(true)
            }
        }
    }

    private fun setAndShowWebViewContainer(webViewFragment: WebViewFragment?) {
        if (webViewFragment != null) {
            // A video playing minimized keeps running; otherwise the video is paused behind the
            // web view.
            if (activity.playerViewManager.playerView?.get() != null && !activity.playerViewManager.isMinimizedVideoVisible()) {
                activity.playerViewManager.playerView?.get()?.pauseVideo()
            }

            activity.findViewById<FrameLayout>(R.id.webViewContainer).visibility = View.VISIBLE

            try {
                // commitAllowingStateLoss lets the swap happen even after the activity saved its
                // state; any other failure is printed, and the toolbar is still switched.
                activity.supportFragmentManager.beginTransaction().replace(R.id.webViewContainer, webViewFragment, "bigWebViewFragment").commitAllowingStateLoss()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            showHideEpgToolbarOrBackButton(false)
        } else {
            // A null fragment means nothing to show, so the EPG controls come back, and the
            // container is hidden only in fullscreen mode.
            this.webViewFragment = null
            if (activity.playerViewManager.isFullscreenWebViewOpen()) {
                activity.findViewById<FrameLayout>(R.id.webViewContainer).visibility = View.GONE
            }
            showHideEpgToolbarOrBackButton(true)
        }
    }

    // Creates a webViewFragment for the config key without showing it
    fun createNonFullscreenWebViewFragmentUrlFromConfig(urlKey: String): WebViewFragment? {
        var webViewFragment: WebViewFragment? = null
        // The shop opens externally, and the method returns null without touching webViewFragment.
        if (urlKey == "shop") {
            WebViewFragment.startShopWithExternalBrowser(activity, urlKey)
        } else {
            this.webViewFragment = WebViewFragment.createWithUrlFromConfig(urlKey)

            val page = AnalyticsProvider.Page.getPageForWebViewUrlKey(urlKey)
            if (page != null)
                activity.getApp().analyticsManager.onPageImpression(page)

            webViewFragment = this.webViewFragment
        }

        return webViewFragment
    }

    // This is used to create webViewFragment that will be shown in the webViewContainer
    fun createWebViewFragmentFromConfigAndShowIt(urlKey: String) {
        if (urlKey == "shop") {
            WebViewFragment.startShopWithExternalBrowser(activity, urlKey)
        } else {
            this.webViewFragment = WebViewFragment.createWithUrlFromConfig(urlKey)
            activity.findViewById<FrameLayout>(R.id.webViewContainer).visibility = View.VISIBLE

            setAndShowWebViewContainer(this.webViewFragment)

            val page = AnalyticsProvider.Page.getPageForWebViewUrlKey(urlKey)
            if (page != null)
                activity.getApp().analyticsManager.onPageImpression(page)
        }
    }

    fun createNewsDetailsWebViewFragmentFromUrlAndShowIt(url: String) {
        if (WebViewFragment.isShopUrl(url)) {
            WebViewFragment.startShopWithExternalBrowser(activity, url)
        } else {
            this.webViewFragment = WebViewFragment.create(url)
            setAndShowWebViewContainer(this.webViewFragment)
            activity.getApp().analyticsManager.onPageImpression(AnalyticsProvider.Page.NewsDetails)
        }
    }

    fun startWebViewWithPlusUserCheck(urlKey: String) {
        cd.add(activity.getApp().userManager.isPlusUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { isPlusUser, _ ->
                    if (isPlusUser == true) {
                        // isPlusUser is compared with true because it is null when the check
                        // fails, and that case falls through to the toast.
                        createWebViewFragmentFromConfigAndShowIt(urlKey)
                    } else {
                        Toast.makeText(activity, R.string.you_are_not_plus_user, Toast.LENGTH_LONG).show()
                    }
                })
    }

    fun release() {
        cd.clear()
    }

    fun showHideEpgToolbarOrBackButton(showEpgButton: Boolean = true) {
        // Showing the EPG unlocks the left drawer and hides the up arrow; hiding it locks the
        // drawer closed and shows the up arrow instead.
        activity.findViewById<DrawerLayout>(R.id.drawerLayout).setDrawerLockMode(if (!showEpgButton) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT)
        activity.findViewById<ImageView>(R.id.epg).visibility = if (showEpgButton) View.VISIBLE else View.GONE
        activity.findViewById<Space>(R.id.epgLiveBadgeAnchor).visibility = if (showEpgButton) View.VISIBLE else View.GONE
        // The live badge appears only when the EPG is shown and epgView reports isLive.
        activity.findViewById<TextView>(R.id.epgLiveBadge).visibility = if (showEpgButton) (if (activity.findViewById<HomeEpgView>(R.id.epgView).isLive) View.VISIBLE else View.GONE) else View.GONE
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(!showEpgButton)
    }

    fun onNewsItemSelected(item: News.ItemsFeed.Item) {
        // In landscape only items opened from home show their details here, while in portrait
        // every item does.
        if (!activity.isLandscape || item.fromHome) {
            createNewsDetailsWebViewFragmentFromUrlAndShowIt(item.teaser.config.link.url)
        }
    }
}
