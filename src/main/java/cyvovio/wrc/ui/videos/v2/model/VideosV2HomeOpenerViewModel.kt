/*
 * Shows the home opener's teaser videos in a swipeable pager with a page indicator attached. Each
 * page shows one teaser's title, description and image. Tapping a page builds a Video from the
 * teaser's id and payment setting. The click is then reported to analytics and emitted on the
 * app's videoItemClick stream.
 */
package cyvovio.wrc.ui.videos.v2.model

import ag.sportradar.android.pagerindicator.listener.ViewPager2PagerListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.videos_v2_element_home_opener.view.*
import kotlinx.android.synthetic.main.videos_v2_element_home_opener_item.view.*
import cyvovio.wrc.R
import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.getApp
import cyvovio.wrc.io.pojo.Video
import cyvovio.wrc.io.pojo.VideoPage

class VideosV2HomeOpenerViewModel(
        private val opener: VideoPage.VideoPageElement.VideoPageHomeOpener
) : VideosV2BaseViewModel(R.layout.videos_v2_element_home_opener) {

    private val compositeDisposable = CompositeDisposable()

    override fun bind(view: View) {
        // Each bind creates a new adapter over the teaser list, and the indicator follows the
        // pager through a listener wrapper.
        view.viewPager.adapter = PagerAdapter(opener.teaser)
        view.indicator.setPager(ViewPager2PagerListener(view.viewPager))
    }

    override fun unbind() {
        compositeDisposable.clear()
    }

    private class PagerAdapter(
            private val videos: List<VideoPage.VideoPageVideo>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup,
                                        viewType: Int): RecyclerView.ViewHolder {
            return ItemViewHolder(LayoutInflater.from(parent.context).inflate(
                    R.layout.videos_v2_element_home_opener_item, parent, false))
        }

        override fun getItemCount(): Int {
            return videos.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // position comes from the pager and stays below getItemCount, which is the size of the
            // teaser list.
            val item = videos[position]

            holder.itemView.title.text = item.title
            holder.itemView.description.text = item.config.description
            Picasso.get().load(item.image._1920x1080).into(holder.itemView.imageView)

            holder.itemView.setOnClickListener {
                val video = Video(item.id, null, null, null, item.config.payment, null)
                it.context.getApp().analyticsManager
                        .onVideoItemClick(video, AnalyticsProvider.Page.VideosOverview, null)
                it.context.getApp().videoItemClick.onNext(video)
            }
        }

        /**
         * A plain holder; onBindViewHolder looks the views up on itemView through synthetic
         * accessors.
         */
        private class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
