/*
 * Lists news items, filtered by year, month and rubric, and in landscape shows the chosen item's
 * page in a web view pane beside the list. The load chain runs off the main thread: config, then a
 * POST request built from the filter, then HTTP, then parsing. Results reach the adapter on the
 * main thread. Clicks from the app-wide newsItemClick stream and the first loaded item both go
 * through onTabletNewsClicked, which uses newsItemId to skip an item already shown. The filter
 * view calls loadNewsAfterFilterIsSet to reload the list.
 */
package cyvovio.wrc.ui.news

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_news_archive.*

import cyvovio.wrc.R
import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.app
import cyvovio.wrc.io.network.HttpManager
import cyvovio.wrc.io.network.RequestPackage
import cyvovio.wrc.io.parser.json.NewsListParser
import cyvovio.wrc.io.pojo.News
import cyvovio.wrc.isLandscape
import cyvovio.wrc.ui.base.webview.WebViewFragment

class NewsArchiveFragment : Fragment(R.layout.fragment_news_archive), NewsFilterView.NewsFilterFeedListener {

    /**
     * Holds the id of the item last sent to the detail pane, and is 0 until one is sent.
     */
    private var newsItemId = 0
    /**
     * Created on the first detail display, then reused by loading new URLs into it.
     */
    private var webViewFragment: WebViewFragment? = null

    /**
     * These subscriptions touch view widgets, so onDestroyView clears them.
     */
    private val cd = CompositeDisposable()

    private val adapter = NewsAdapter()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        context.app.analyticsManager
            .onPageImpression(AnalyticsProvider.Page.NewsOverview)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set up Adapter
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)

        // Tablet
        cd.add(view.context.app.newsItemClick.subscribe { onTabletNewsClicked(it, true) })

        newsFilterView.initialise(view, this)

        // Load News List
        loadNewsList()
    }

    override fun onDestroyView() {
        cd.clear()
        super.onDestroyView()
    }

    private fun loadNewsList() {
        val ctx = context ?: return

        // Show loading view
        loadingProgress.show()
        errorView.hide()

        // Load News List
        cd.add(ctx.app.configManager.config()
            .map {
                val url = it.url("news_list")
                val langs = it.languages.get()

                RequestPackage(url).apply {
                    method = RequestPackage.Method.POST
                    header["Content-Type"] = "application/json"
                    // Asks for page 1 with 30 items, using the news language and the filter's
                    // current selection, which is read each time the list loads.
                    body = News.createRequestBody(langs.news, 1, 30, newsFilterView.selectedYear, newsFilterView.selectedMonth, newsFilterView.selectedRubric)
                }
            }
            .flatMap { HttpManager(it, context).get() }
            .map { NewsListParser().parse(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { feed, error ->
                loadingProgress.hide()
                if (error != null) errorView.show(error)
                // This runs on error too, with a null feed, so the list is emptied.
                onNewsListLoaded(feed)
            })

    }

    /**
     * Add news items to the list
     */
    private fun onNewsListLoaded(feed: News.ItemsFeed?) {
        adapter.news = feed?.items ?: emptyList()
        if (!feed?.items.isNullOrEmpty())
            if(context!!.isLandscape)
                // Shows the first item automatically, passing false so that loading it into an
                // existing web view leaves the filter open.
                onTabletNewsClicked(feed!!.items!![0], false)

        recyclerView?.run {
            if (!feed?.items.isNullOrEmpty()) {
                scrollToPosition(0)
            }
        }
    }

    private fun onTabletNewsClicked(newsItem: News.ItemsFeed.Item, fromClick: Boolean) {
        val url = newsItem.teaser.config.link.url
        // URLs of 5 characters or fewer, and the item already shown, are not opened, and only the
        // filter is closed. For example, tapping the shown item again just closes the filter.
        if (url.length > 5 && newsItemId != newsItem.id) {
            // Shop links open in the external browser,
            // everything else in the web view fragment.
            if (context!!.isLandscape) {
                if (WebViewFragment.isShopUrl(url)) {
                    WebViewFragment.startShopWithExternalBrowser(context!!, url)
                } else {
                    if (webViewFragment == null) {
                        webViewFragment = WebViewFragment.create(newsItem.teaser.config.link.url)
                        showWebViewFragment()
                    } else {
                        webViewFragment!!.loadingProgress?.show()
                        if (fromClick) {
                            newsFilterView.closeFilter()
                        }
                        webViewFragment!!.load(newsItem.teaser.config.link.url)
                    }
                }
                // Recorded for shop links as well, so tapping the same shop item again does not
                // reopen the browser.
                newsItemId = newsItem.id
            } else {
                newsFilterView.closeFilter()
            }

        }else{
            newsFilterView.closeFilter()
        }
    }

    private fun showWebViewFragment() {
        val fm = activity?.supportFragmentManager?.beginTransaction()
        // commitAllowingStateLoss lets the replacement run even after the activity has saved its
        // state, though it may be lost on restore.
        fm?.replace(R.id.newsDetailsContainer, webViewFragment!!)?.commitAllowingStateLoss()
    }

    override fun loadNewsAfterFilterIsSet() {
        loadNewsList();
    }

    fun isFilterOpen(): Boolean? {
        // Returns true while a filter panel is open, judged by currentOpenFilter being non-null.
        return newsFilterView.currentOpenFilter != null;
    }

    fun closeFilter() {
        newsFilterView.closeFilter();
    }
}
