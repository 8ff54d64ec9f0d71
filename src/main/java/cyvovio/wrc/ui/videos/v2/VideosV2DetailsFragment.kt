/*
 * Shows one video's page: a player container, title, description and date, a lane of related
 * videos, and a channel selector. The video id comes first from the fragment arguments and later
 * from any player config whose id differs. Each change reruns loadData, which drops earlier
 * requests and starts two fetches on the io scheduler whose results update views on the main
 * thread. Channel picks become deep link events on the app. Player, subscriptions and the channel
 * binding are released in onDestroyView.
 */
package cyvovio.wrc.ui.videos.v2

import ag.sportradar.avvplayer.config.AVVConfig

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import cyvovio.wrc.R
import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.config.Menu
import cyvovio.wrc.getApp
import cyvovio.wrc.io.network.HttpManager
import cyvovio.wrc.io.network.RequestPackage
import cyvovio.wrc.io.parser.json.JsonParser
import cyvovio.wrc.io.pojo.DeepLinkEvent
import cyvovio.wrc.io.pojo.Video
import cyvovio.wrc.io.pojo.VideoFeed
import cyvovio.wrc.isTablet
import cyvovio.wrc.ui.player.PlayerListener
import cyvovio.wrc.ui.videos.VideoPage
import cyvovio.wrc.ui.videos.VideosAdapter
import cyvovio.wrc.ui.videos.v2.model.VideosV2ChannelSelectionViewModel

import org.json.JSONObject

class VideosV2DetailsFragment : Fragment(R.layout.fragment_videos_v2_details), VideoPage {
    private val compositeDisposable = CompositeDisposable()
    private val videoLaneAdapter =
        VideosAdapter(R.layout.home_video_item_horizontal, AnalyticsProvider.Page.VideoDetails, null)
    /**
     * Subscribed once at construction; StartChannelsPage becomes a Videos deep link carrying
     * channelId, other actions are ignored. This subscription is not in compositeDisposable, so
     * the clear() calls in loadData and onDestroyView leave it in place.
     */
    private val channelsViewModel =
        VideosV2ChannelSelectionViewModel().apply {
            actionsObservable().subscribe {
                when (it) {
                    is VideosV2Actions.StartChannelsPage -> {
                        requireActivity().getApp().deepLinkEvents.onNext(
                            DeepLinkEvent(Menu.Item.Videos, bundleOf("channelId" to it.id))
                        )
                    }
                    else -> Unit
                }
            }
        }

    private var playerListener: PlayerListener? = null
    private var videoId: Int = 0

    /**
     * Looked up on each access, so it is null before the view exists or after it is destroyed.
     */
    override val playerContainer: FrameLayout? get() = view?.findViewById(R.id.playerContainer)
    override fun setPlayerListener(pl: PlayerListener) {
        playerListener = pl
    }

    override fun onVideoConfigLoaded(config: AVVConfig) {
        // Only a different id reloads, so repeated configs for the current video don't refetch.
        if (config.videoId != videoId) {
            videoId = config.videoId
            loadData()
        }
    }

    // region Lifecycle Overrides
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.backgroundImageView)
            .setImageResource(
                if (requireContext().isTablet) R.drawable.video_page_background_tablet else R.drawable.video_page_background
            )
        requireView().findViewById<RecyclerView>(R.id.videoLaneRecyclerView).apply {
            adapter = videoLaneAdapter
        }
        requireView().findViewById<TextView>(R.id.videoLaneTitle).text = "Related Video"
        channelsViewModel.bind(requireView().findViewById(R.id.channelsLayout))

        // Set by create; getInt returns 0 when the key is missing.
        videoId = requireArguments().getInt("videoId")
        loadData()
    }

    override fun onDestroyView() {
        view?.findViewById<FrameLayout?>(R.id.fragmentVideosPlayerContainer)?.removeAllViews()
        // The video is destroyed only when a player callback exists and the minimized player is
        // not showing, so a minimized video outlives this view.
        if (playerListener?.getPlayerViewCallback() != null) {
            if (playerListener?.isMinimizedVideoVisible() != true) {
                playerListener?.getPlayerViewCallback()?.destroyVideo()
            }
        }
        // Disposing pending fetches keeps their callbacks from calling requireView after the view
        // is gone.
        compositeDisposable.clear()
        channelsViewModel.unbind()
        super.onDestroyView()
    }
    // endregion

    private fun loadData() {
        // Clearing first cancels fetches for a previous id so stale results can't overwrite the
        // new video; clear keeps the container usable for the adds below.
        compositeDisposable.clear()
        requireView().findViewById<ContentLoadingProgressBar>(R.id.infoLoadingProgress).show()
        compositeDisposable.add(requireContext().getApp().configManager.config().flatMap {
            // The video_config URL holds a ###videoid### placeholder; for id 42 it is replaced by
            // 42.
            val url = it.url("video_config").replace("###videoid###", videoId.toString())
            val rp = RequestPackage(url)
            HttpManager(rp, context).get()
        }.map {
            // Video fields sit under the response's top-level data object.
            val data = JSONObject(it).optJSONObject("data")
            JsonParser.gson.fromJson(data?.toString(), Video::class.java)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Title and description come from the editorial translations' get() result; the
                // date uses the full weekday name, a literal pipe, day, short month and year.
                requireView().findViewById<TextView>(R.id.title).text =
                    it.editorial?.translations?.get()?.title
                requireView().findViewById<TextView>(R.id.description).text =
                    it.editorial?.translations?.get()?.description
                requireView().findViewById<TextView>(R.id.date).text =
                    it.startTime?.toString("EEEE '|' dd MMM yyyy")
                requireView().findViewById<ContentLoadingProgressBar>(R.id.infoLoadingProgress)
                    .hide()
            }, {
                // On failure the error message takes the description's place and the date is
                // blanked.
                requireView().findViewById<TextView>(R.id.title).text =
                    getString(R.string.no_data_available)
                requireView().findViewById<TextView>(R.id.description).text = it.message
                requireView().findViewById<TextView>(R.id.date).text = ""
                requireView().findViewById<ContentLoadingProgressBar>(R.id.infoLoadingProgress).hide()
            }))

        requireView().findViewById<ContentLoadingProgressBar>(R.id.videoLaneLoadingProgress).show()
        compositeDisposable.add(requireContext().getApp().configManager.config().flatMap {
            // Image base URL is taken from the ott entry before the feed arrives, so it is set by
            // the time videos are assigned.
            videoLaneAdapter.baseImageUrl = it.url("ott")
            // Related videos come from the same video URL with /related-content appended.
            val url = it.url("video_config").replace("###videoid###", videoId.toString()) + "/related-content"
            val rp = RequestPackage(url)
            HttpManager(rp, context).get()
        }.map {
            JsonParser.gson.fromJson(it, VideoFeed::class.java)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                videoLaneAdapter.videos = it.data
                requireView().findViewById<ContentLoadingProgressBar>(R.id.videoLaneLoadingProgress).hide()
            }, {
                // On error the lane keeps its previous items; only the spinner is hidden.
                requireView().findViewById<ContentLoadingProgressBar>(R.id.videoLaneLoadingProgress).hide()
            }))
    }

    companion object {
        /**
         * Use this so the videoId argument read in onViewCreated is present.
         */
        fun create(videoId: Int): VideosV2DetailsFragment = VideosV2DetailsFragment().apply {
            arguments = bundleOf("videoId" to videoId)
        }
    }
}
