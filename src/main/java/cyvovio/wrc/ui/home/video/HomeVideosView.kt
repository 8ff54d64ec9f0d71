/*
 * Shows the home-screen row of latest videos and loads its list each time it is attached to a
 * window. The config supplies the image base URL and the feed URL, and the feed is fetched over
 * HTTP. The raw response is parsed in the subscriber on the main thread before it reaches the
 * adapter. The subscription is cleared on detach, so a reattach reloads.
 */
package cyvovio.wrc.ui.home.video

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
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

class HomeVideosView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Uses the same item layout as the top-videos row but is tagged with the Latest category for
     * analytics.
     */
    private val adapter = VideosAdapter(
            R.layout.home_video_item_horizontal,
            AnalyticsProvider.Page.Home,
            AnalyticsProvider.VideoCategory.Latest
    )

    private val disposables = CompositeDisposable()

    init {
        LayoutInflater.from(context).inflate(R.layout.home_videos_view, this, true)
        title.setText(R.string.latest_videos)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
        errorView.setTextColor(Color.BLACK)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (isInEditMode) {
            return
        }

        loadingProgress.show()

        // flatMap chains the HTTP request after the config, so baseImageUrl is already set when
        // the request starts.
        val disposable = context.app.configManager
                .config()
                .flatMap { config ->

                    // Update image base url
                    adapter.baseImageUrl = config.url("ott")

                    val url = config.url("home_videos")

                    RequestPackage(url).let {
                        HttpManager(it, context).get()
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { data, error ->

                    if (error != null) {

                        errorView.show(error)

                    } else {

                        // Parsing happens here, after observeOn, so it runs on the main thread.
                        // Unlike the top-videos row, this view never changes the content area's
                        // visibility.
                        val videos = VideoParser().parse(data)

                        // A null parse result or null data becomes an empty list, which replaces
                        // any earlier videos.
                        adapter.videos = videos?.data ?: listOf()

                        errorView.hide()

                    }

                    // Reached on both the success and the error path, so the spinner never stays
                    // up after a result.
                    loadingProgress.hide()
                }

        disposables.add(disposable)
    }

    override fun onDetachedFromWindow() {
        // Cancels an unfinished load so that it cannot update views after detach.
        disposables.clear()
        super.onDetachedFromWindow()
    }
}
