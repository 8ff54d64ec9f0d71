/*
 * Horizontal strip of daily videos that loads its list each time it is attached to a window. On
 * attach it shows a progress bar and reads the app config for the adapter's image base URL and the
 * daily-videos URL. It then downloads and parses the list, and on the main thread either fills the
 * adapter or shows the error. Detaching cancels a pending load.
 */
package cyvovio.wrc.ui.home.video

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import cyvovio.wrc.R
import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.app
import cyvovio.wrc.io.network.HttpManager
import cyvovio.wrc.io.network.RequestPackage
import cyvovio.wrc.io.parser.json.VideoParser
import cyvovio.wrc.ui.base.ErrorView
import cyvovio.wrc.ui.videos.VideosAdapter

class HomeDailyVideos @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val adapter = VideosAdapter(R.layout.home_video_item_horizontal, AnalyticsProvider.Page.Home, AnalyticsProvider.VideoCategory.Daily)
    private val disposables = CompositeDisposable()

    init {
        LayoutInflater.from(context).inflate(R.layout.home_videos_view, this,true)
        findViewById<TextView>(R.id.title).setText(R.string.wrc_plus_videos)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context,RecyclerView.HORIZONTAL,false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<ErrorView>(R.id.errorView).setTextColor(Color.BLACK)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if(isInEditMode) {
            return
        }
        // Shown on every attach, so each reattach starts a fresh load with the spinner visible.
        findViewById<ContentLoadingProgressBar>(R.id.loadingProgress).show()
        val d:Disposable = context.app.configManager.config()
            .map{
                // Set before the fetch, so the adapter has the current config's image base URL by
                // the time the new videos are assigned.
                adapter.baseImageUrl = it.url("ott")
                it
            }
            .map{ it.url("home_daily_videos") }
            .map{ RequestPackage(it) }
            .flatMap{ HttpManager(it,context).get() }
            .map{ VideoParser().parse(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                result, error ->
                if(error != null) {
                    findViewById<ErrorView>(R.id.errorView).show(error)
                } else {
                    // A null result or missing data list empties the strip rather than keeping the
                    // old entries.
                    adapter.videos = result?.data.orEmpty()
                    findViewById<ErrorView>(R.id.errorView).hide()
                }
                // Runs after both the success and the error branch, so the spinner is hidden once
                // the request ends either way.
                findViewById<ContentLoadingProgressBar>(R.id.loadingProgress).hide()
            }

        disposables.add(d)
    }

    override fun onDetachedFromWindow() {
        // Disposes an unfinished load so its callback does not touch the detached views, while the
        // composite stays reusable for the next attach.
        disposables.clear()
        super.onDetachedFromWindow()
    }
}
