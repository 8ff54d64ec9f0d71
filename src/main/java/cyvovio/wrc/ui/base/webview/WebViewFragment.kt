/*
 * Hosts a WebView that shows a page chosen from its arguments: either a direct URL or a key that
 * the app's config resolves to a URL. The companion's factories put one argument in the bundle;
 * onViewCreated configures the view and then picks the URL, and load routes it by host. Shop links
 * leave for an external browser, web-app hosts get a user token appended, and other addresses are
 * upgraded to https. Asynchronous lookups share one CompositeDisposable, which is cleared when the
 * view is destroyed. The nested ChromeClient handles full-screen content by placing a custom view
 * on the window's decor view.
 */
package cyvovio.wrc.ui.base.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import cyvovio.wrc.R
import cyvovio.wrc.addQueryParameter
import cyvovio.wrc.getApp
import cyvovio.wrc.ui.MainActivity
import cyvovio.wrc.ui.user.UserManager
import cyvovio.wrc.ui.view.NestedWebView
import cyvovio.wrc.ui.webview.WRCAppJSInterface

class WebViewFragment : Fragment(R.layout.fragment_webview) {

    /**
     * Looked up from the current view on every access, so it is null before the view exists and
     * after it is destroyed; callers use safe calls for that reason.
     */
    val webView: NestedWebView?
        get() {
            return view?.findViewById(R.id.webView)
        }

    val loadingProgress: ContentLoadingProgressBar?
        get() {
            return view?.findViewById(R.id.loadingProgress)
        }

    /**
     * Created once per fragment and kept across view recreations; requireActivity means the first
     * access must happen while the fragment is attached.
     */
    val webChromeClient: ChromeClient by lazy {
        ChromeClient(requireActivity())
    }

    /**
     * Holds the config and token subscriptions so onDestroyView can drop them before their
     * callbacks reach a destroyed WebView.
     */
    private val cd = CompositeDisposable()
    private lateinit var userManager: UserManager

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set here so it is ready before onViewCreated can call load.
        userManager = context.getApp().userManager
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The WebView must be configured, and any saved state restored, before setupUrl starts a
        // load.
        setupWebView(savedInstanceState)
        setupUrl()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    private fun setupWebView(savedInstanceState: Bundle?) {
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.domStorageEnabled = true

        // The non-null assertion throws if the layout has no loadingProgress view.
        webView?.webViewClient = WRCWebViewClient(requireContext(), loadingProgress!!)
        webView?.webChromeClient = webChromeClient
        webView?.addJavascriptInterface(WRCAppJSInterface(requireActivity()), WRCAppJSInterface.name)

        if (savedInstanceState != null) {
            webView?.restoreState(savedInstanceState)
        }
    }

    private fun setupUrl() {
        val args = arguments ?: return
        // A config key takes precedence over a direct URL; a bundle with neither loads nothing.
        if (args.containsKey(URL_KEY_ARG)) {
            args.getString(URL_KEY_ARG)
                ?.let { loadFromConfig(it) }
        } else {
            args.getString(URL_ARG)
                ?.let { load(it) }
        }
    }

    /**
     * Resolves the key through the config stream and then loads the result; without a context
     * nothing happens, and a null URL is skipped.
     */
    private fun loadFromConfig(urlKey: String) {
        context?.let { context ->
            val disposable = context.getApp()
                .configManager
                .config()
                .map { it.url(urlKey) }
                .subscribe { url, error ->
                    url?.let { configUrl ->
                        load(configUrl)
                    }
                }

            cd.add(disposable)
        }
    }

    fun load(url: String) {
        // This is a substring match anywhere in the string, so a URL that only mentions one of
        // these hosts in its path or query also counts.
        val isWrcUrl = url.contains("webapps.wrc.com")
                || url.contains("webappsdata.wrc.com")
                || url.contains("webapps.fiaworldrallycross.com")
                || url.contains("webappsdata.fiaworldrallycross.com")
        // Order matters: the shop check runs first, so a shop link never reaches the WebView even
        // though it also contains wrc.com.
        when {
            isShopUrl(url) -> {
                (context as MainActivity).onBackPressed()
                context?.also {
                    startShopWithExternalBrowser(it, url)
                }
            }
            isWrcUrl -> {
                // Web apps receive the user id and the plus user token as an encoded JSON query
                val guid = "PLACEHOLDER_USER_ID"
                // The token is fetched on the io scheduler, and the URL is loaded on the main
                // thread, where WebView calls must run.
                val disposable = userManager.getPlusUserToken()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { token, error ->
                        val urlParameters = "%7B%22usrid%22:%22$guid%22,%22token%22:%22$token%22%7D"
                        val finalUrl = url + "?" + urlParameters
                        webView?.loadUrl(finalUrl)
                    }
                cd.add(disposable)
            }
            else -> {
                val httpsUrl = url.replace("http://", "https://")
                val finalHttpsUrl = if (httpsUrl.contains("wrc.com")
                    || httpsUrl.contains("fiaworldrallycross.com")
                ) {
                    httpsUrl.addQueryParameter("mobile", "")
                } else {
                    httpsUrl
                }
                webView?.loadUrl(finalHttpsUrl)
            }
        }
    }

    override fun onDestroyView() {
        // Subscriptions are cleared first so that a pending token or config result cannot load
        // into the WebView destroyed next; the activity's reference to this fragment is then
        // released.
        cd.clear()
        webView?.destroy()
        (activity as? MainActivity)?.webViewManager?.webViewFragment = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView?.saveState(outState)
    }

    /**
     * Shows web content's full-screen views over the whole window, saving the system UI flags and
     * orientation so they can be restored on hide.
     */
    class ChromeClient(private val activity: Activity) : WebChromeClient() {
        private var customView: View? = null
        private var customViewCallback: CustomViewCallback? = null
        private var originalSystemUiVisibility: Int = 0
        private var originalOrientation: Int = 0
        private var isFullScreen = false

        private val immersiveModeUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
            // A second show request while a view is already showing hides the current one instead
            // of stacking another view.
            if (customView != null) {
                onHideCustomView()
                return
            }
            customView = view
            view?.setBackgroundColor(Color.BLACK);
            // Clickable so that touches stop at the full-screen view instead of reaching views
            // beneath it.
            customView?.isClickable = true
            originalSystemUiVisibility = activity.window.decorView.systemUiVisibility
            originalOrientation = activity.requestedOrientation

            customViewCallback = callback

            val params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            (activity.window.decorView as ViewGroup).addView(
                customView,
                params
            )
            activity.window.decorView.systemUiVisibility = immersiveModeUiVisibility
            isFullScreen = true
        }

        /**
         * Reverses onShowCustomView: removes the view, restores the saved flags and orientation,
         * and then notifies the WebView through the callback.
         */
        override fun onHideCustomView() {
            (activity.window.decorView as ViewGroup).removeView(customView)
            customView = null
            activity.window.decorView.systemUiVisibility = originalSystemUiVisibility
            activity.requestedOrientation = originalOrientation
            customViewCallback?.onCustomViewHidden()
            customViewCallback = null
            isFullScreen = false
        }

        /**
         * Immersive flags can be cleared while the window is unfocused, so they are set again on
         * regaining focus if still full screen.
         */
        fun onWindowFocusChanged(hasFocus: Boolean) {
            if (hasFocus && isFullScreen) {
                activity.window.decorView.systemUiVisibility = immersiveModeUiVisibility
            }
        }

        /**
         * Any exception from the default poster lookup yields null instead of propagating.
         */
        override fun getDefaultVideoPoster(): Bitmap? {
            return try {
                super.getDefaultVideoPoster()
            } catch (e: Exception) {
                // Fail silently.
                null
            }
        }
    }

    companion object {
        private val shopUrl: String
            get() = "https://shop.wrc.com"

        private const val URL_ARG = "url"

        private const val URL_KEY_ARG = "urlKey"


        fun create(url: String) = WebViewFragment().apply {
            arguments = bundleOf(URL_ARG to url)
        }

        fun createWithUrlFromConfig(urlKey: String) = WebViewFragment().apply {
            arguments = bundleOf(URL_KEY_ARG to urlKey)
        }

        /**
         * Prefix match: only URLs starting with the exact https shop address count, so an http
         * shop link falls through to the other branches.
         */
        fun isShopUrl(url: String) = url.startsWith(shopUrl)

        /**
         * Requires a MainActivity context, since the cast is used to close a minimized player
         * before handing off to the browser.
         */
        fun startShopWithExternalBrowser(context: Context, url: String) {
            (context as MainActivity).playerViewManager.closeMinimizedVideoPlayerIfISOpen()
            // Strings of four characters or fewer are replaced by the shop home address; for
            // example "shop" opens shopUrl, while any longer URL passes unchanged.
            val shopUrlToLoad = if (url.length > 4) {
                url
            } else {
                shopUrl
            }

            ContextCompat.startActivity(
                context,
                Intent(Intent.ACTION_VIEW, Uri.parse(shopUrlToLoad)),
                null
            )
        }
    }
}
