/*
 * Shows a horizontally scrolling home-screen row of top videos and loads its list each time it is
 * attached to a window. The load runs as one Rx chain. The config supplies the image base URL and
 * the feed URL, the feed is fetched over HTTP and parsed into videos, and the result is applied to
 * the adapter on the main thread. The subscription is kept in a disposable set that is cleared on
 * detach, so a reattach starts a fresh load.
 */
package cyvovio.wrc.ui.home.video

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.home_videos_view.view.*
import cyvovio.wrc.R
import cyvovio.wrc.app
import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.io.network.HttpManager
import cyvovio.wrc.io.network.RequestPackage
import cyvovio.wrc.io.parser.json.VideoParser
import cyvovio.wrc.ui.videos.VideosAdapter

class HomeTopVideos @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Adapter tagged with the Home page and Top category for analytics; the load chain fills in
     * its image base URL before any videos are assigned.
     */
    private val adapter = VideosAdapter(
            R.layout.home_video_item_horizontal,
            AnalyticsProvider.Page.Home,
            AnalyticsProvider.VideoCategory.Top
    )

    /**
     * Holds the in-flight load so that detaching can cancel it; clear() leaves the set reusable
     * for the next attach.
     */
    private val disposables = CompositeDisposable()

    init {
        // Inflates with attachToRoot true, so the synthetic references below resolve against the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.home_videos_view, this, true)
        title.setText(R.string.top_videos)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
        errorView.setTextColor(Color.BLACK)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Skips the network load in the layout editor preview.
        if (isInEditMode) {
            return
        }

        loadingProgress.show()

        // baseImageUrl is set inside the first map, before the feed request is even built, so
        // thumbnails can resolve as soon as the list arrives.
        val disposable = context.app.configManager
                .config()
                .map { config ->
                    adapter.baseImageUrl = config.url("ott")
                    config.url("home_top_videos")
                }
                .map { url ->
                    RequestPackage(url)
                }
                .flatMap { requestPackage ->
                    HttpManager(requestPackage, context).get()
                }
                .map { response ->
                    VideoParser().parse(response)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { feed, error ->

                    content.visibility = if (feed?.data?.isEmpty() == true) {
                        // Only a parsed feed whose data list is empty hides the row. On error the
                        // feed is null, so the row stays visible to show the error view.
                        View.GONE
                    } else {
                        View.VISIBLE
                    }


                    if (error != null) {
                        errorView.show(error)
                    } else {
                        // A null feed or null data becomes an empty list, which replaces any
                        // earlier videos.
                        adapter.videos = feed?.data ?: listOf()
                        errorView.hide()
                    }

                    loadingProgress.hide()
                }

        disposables.add(disposable)
    }

    override fun onDetachedFromWindow() {
        // Disposing here stops the callback from touching views after detach.
        disposables.clear()
        super.onDetachedFromWindow()
    }
}
