/*
 * Shows one titled horizontal lane of videos. bind puts the lane title and a shared adapter on the
 * inflated view, shows a progress bar, and fetches the lane's video list. When the fetch finishes,
 * the list replaces the adapter's data on the main thread. The request URL is the app config's
 * "video_page_lane" template with the lane id put in. Each row keeps its video in the item view's
 * tag, so a click can build a Video for analytics and for the app-wide videoItemClick stream.
 * compositeDisposable holds at most the current fetch, and both bind and unbind clear it.
 */
package cyvovio.wrc.ui.videos.v2.model

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import cyvovio.wrc.getApp
import cyvovio.wrc.R
import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.io.network.HttpManager
import cyvovio.wrc.io.network.RequestPackage
import cyvovio.wrc.io.parser.json.VideoPageParser
import cyvovio.wrc.io.pojo.Video
import cyvovio.wrc.io.pojo.VideoPage

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class VideosV2VideoLaneViewModel(private val videoLane: VideoPage.VideoPageElement.VideoPageVideoLane) : VideosV2BaseViewModel(layoutRes = R.layout.videos_v2_element_video_lane) {

    /**
     * Holds the lane request that is still running, so a rebind or unbind can cancel it before its
     * result reaches a recycled view.
     */
    private val compositeDisposable = CompositeDisposable()

    private class VideoLaneItemViewHolder(parent: ViewGroup, @LayoutRes layout: Int, private val page: AnalyticsProvider.Page, private val category: AnalyticsProvider.VideoCategory?) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {

        init {
            // The listener reads the video from the tag that bind sets, so it depends on bind
            // having run for this holder.
            itemView.setOnClickListener {
                // Only the id and payment are known from a lane entry, so the other fields are
                // left null.
                val video = Video(
                    id = (it.tag as VideoPage.VideoPageVideo).id,
                    startTime = null, editorial = null, status = null,
                    payment = (it.tag as VideoPage.VideoPageVideo).config.payment,
                    distributionType = null
                )
                // Analytics records the click before the video is published to the app-level click
                // stream.
                it.context.getApp().analyticsManager.onVideoItemClick(video, page, category)
                it.context.getApp().videoItemClick.onNext(video)
            }
        }

        // Each view is looked up once per holder on first use and then reused across binds.
        private val badgePay by lazy { itemView.findViewById<ImageView>(R.id.badge_pay) }
        private val image by lazy { itemView.findViewById<ImageView>(R.id.image) }
        private val title by lazy { itemView.findViewById<TextView>(com.worldrx.R.id.title) }
        private val date by lazy { itemView.findViewById<TextView>(com.worldrx.R.id.date) }

        fun bind(v: VideoPage.VideoPageVideo) {

            itemView.tag = v

            Picasso.get().load(v.image._400x225).into(image)

            title.text = v.title

            val format = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")
            // The server datetime is parsed with the pattern above and printed again as day, short
            // month name and year.
            date.text = DateTime.parse(v.datetime, format)?.toString("dd MMM yyyy")

            // Free and registration-only videos show no pay badge
            if ((v.config.payment?.id != Video.AccessAuthorization.Free.id) && (v.config.payment?.id != Video.AccessAuthorization.Registration.id)) badgePay.visibility = View.VISIBLE else badgePay.visibility = View.GONE

        }

    }

    private class VideoLaneAdapter : RecyclerView.Adapter<VideoLaneItemViewHolder>() {

        /**
         * Each assignment redraws the whole list, with no diffing.
         */
        var videos: List<VideoPage.VideoPageVideo> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        /**
         * Every row uses the horizontal item layout and reports the VideosOverview page with no
         * category.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VideoLaneItemViewHolder(parent, R.layout.home_video_item_horizontal, AnalyticsProvider.Page.VideosOverview, null)

        override fun getItemCount() = videos.size

        override fun onBindViewHolder(holder: VideoLaneItemViewHolder, position: Int) {
            holder.bind(videos[position])
        }

    }

    private val adapter: VideoLaneAdapter

    init {
        adapter = VideoLaneAdapter()
    }

    override fun bind(view: View) {

        view.findViewById<TextView>(R.id.videoLaneTitle).text = videoLane.title

        view.findViewById<RecyclerView>(R.id.videoLaneRecyclerView).adapter = adapter

        view.findViewById<ContentLoadingProgressBar>(R.id.videoLaneLoadingProgress).show()

        // Cancels any earlier fetch so that a stale response cannot overwrite the list for this
        // bind.
        compositeDisposable.clear()

        // The 15-second timeout covers the config lookup and the HTTP call together. Because
        // retry(3) resubscribes to the whole chain, a lane makes up to four attempts before the
        // error handler runs.
        val disposable = view.context.getApp().configManager.config()
            .flatMap {
                HttpManager(RequestPackage(it.url("video_page_lane").replace("###id###", "${videoLane.id}")), view.context).get()
            }
            .timeout(15, TimeUnit.SECONDS)
            .retry(3)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // observeOn comes before map, so parsing runs on the main thread.
                VideoPageParser(it).videos()
            }
            .subscribe({
                // The progress bar is hidden on both success and failure.
                view.findViewById<ContentLoadingProgressBar>(R.id.videoLaneLoadingProgress).hide()
                adapter.videos = it
            }, {
                view.findViewById<ContentLoadingProgressBar>(R.id.videoLaneLoadingProgress).hide()
                // A failure is only logged, and the lane keeps whatever list the adapter already
                // had.
                it.printStackTrace()
            })

        compositeDisposable.add(disposable)

    }

    /**
     * Cancels the pending fetch, while the adapter keeps its last list.
     */
    override fun unbind() {
        compositeDisposable.clear()
    }

}
