/*
 * Lets the user type a query and shows matching videos in a vertical list. The text watcher is
 * attached only on the first bind. Each text change calls search, which first cancels the previous
 * request. Queries shorter than three characters clear and hide the list. Longer queries build a
 * search URL from the config's "ott" base, which also becomes the adapter's image base. The feed
 * is then fetched and parsed, and its data is shown on the main thread.
 */
package cyvovio.wrc.ui.videos.v2.model

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.net.URLEncoder

import cyvovio.wrc.getApp
import cyvovio.wrc.R
import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.io.network.HttpManager
import cyvovio.wrc.io.network.RequestPackage
import cyvovio.wrc.io.parser.json.VideoParser
import cyvovio.wrc.io.pojo.VideoPage
import cyvovio.wrc.ui.videos.VideosAdapter

class VideosV2VideoSearchViewModel(private val search: VideoPage.VideoPageElement.VideoPageSearch) : VideosV2BaseViewModel(layoutRes = R.layout.videos_v2_element_search) {

    private val compositeDisposable = CompositeDisposable()

    private val adapter: VideosAdapter

    /**
     * Makes sure the watcher is added only once, because a second watcher would start a second
     * search on every keystroke. The watcher keeps the view from that first bind.
     */
    private var firstTime = true

    init {
        adapter = VideosAdapter(R.layout.home_video_item_vertical, AnalyticsProvider.Page.VideosOverview, null)
    }

    override fun bind(view: View) {

        if (firstTime) {

            firstTime = false

            // The list stays hidden until a query returns results.
            view.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            view.findViewById<ContentLoadingProgressBar>(R.id.loadingProgress).hide()

            view.findViewById<TextInputEditText>(R.id.searchTextInputEditText).addTextChangedListener(object : TextWatcher {

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Null text is treated as an empty query, which clears the list.
                    search(view, s?.toString() ?: "")
                }

                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            })

        }

    }

    override fun unbind() {
        compositeDisposable.clear()
    }

    private fun search(view: View, query: String) {

        // Every keystroke cancels the previous request, so only the latest query's result is
        // applied.
        compositeDisposable.clear()

        // Searching starts at three characters
        if (query.length < 3) {
            adapter.videos = emptyList()
            view.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            view.findViewById<ContentLoadingProgressBar>(R.id.loadingProgress).hide()
        } else {
            view.findViewById<ContentLoadingProgressBar>(R.id.loadingProgress).show()
            // The query is URL-encoded before it goes into the URL, so "rally car" becomes
            // "rally+car".
            val disposable = view.context.getApp().configManager.config()
                .map {
                    val base = it.url("ott")
                    // The same base URL is given to the adapter for resolving image paths.
                    adapter.baseImageUrl = base
                    "$base/api/v2/search/?language=en&q=${URLEncoder.encode(query, "UTF-8")}"
                }
                .map {
                    RequestPackage(it)
                }
                .flatMap {
                    HttpManager(it, view.context).get()
                }
                .map {
                    VideoParser().parse(it)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ feed, _ ->
                    view.findViewById<ContentLoadingProgressBar>(R.id.loadingProgress).hide()
                    view.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    // On failure feed is null and the error is dropped, so the list is shown
                    // empty.
                    adapter.videos = feed?.data ?: emptyList()
                })
            compositeDisposable.add(disposable)
        }

    }

}
