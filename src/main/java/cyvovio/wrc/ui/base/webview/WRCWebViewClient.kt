package cyvovio.wrc.ui.base.webview

import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.widget.ContentLoadingProgressBar
import cyvovio.wrc.app
import cyvovio.wrc.config.Menu
import cyvovio.wrc.io.pojo.DeepLinkEvent

/**
 * Shows the progress bar while a page loads and hides it when the page ends or fails. Shop links open in the external
 * browser and "worldrxapp://<key>" links open their menu item; the web view loads every other link itself.
 */
class WRCWebViewClient(private val context: Context, private val progress: ContentLoadingProgressBar) : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        progress.show()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        progress.hide()
    }

    @Suppress("OverridingDeprecatedMember", "DEPRECATION")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        progress.hide()
    }

    @Suppress("OverridingDeprecatedMember", "DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return when {
            url == null -> false
            WebViewFragment.isShopUrl(url) -> {
                WebViewFragment.startShopWithExternalBrowser(context, url)
                true
            }
            url.startsWith(DEEP_LINK_SCHEME) -> {
                Menu.Item.findByDeepLinkKey(url.replace(DEEP_LINK_SCHEME, ""))
                    ?.let { context.app.deepLinkEvents.onNext(DeepLinkEvent(it)) }
                true
            }
            else -> false
        }
    }

    companion object {
        private const val DEEP_LINK_SCHEME = "worldrxapp://"
    }
}
