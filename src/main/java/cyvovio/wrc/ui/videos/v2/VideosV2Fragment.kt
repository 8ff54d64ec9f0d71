/*
 * Shows a video page as a vertical list, opening either the home page or one channel's page
 * depending on the "channelId" argument. Each load reads the app config, builds a URL from it,
 * runs an HTTP GET, parses the response into a VideoPage and turns that into view models for the
 * adapter. The view models emit actions that come back into handleAction, so moving between home
 * and channels reuses this fragment. One CompositeDisposable holds every subscription and is
 * cleared on each new load and when the view is destroyed.
 */
package cyvovio.wrc.ui.videos.v2

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import cyvovio.wrc.R
import cyvovio.wrc.getApp
import cyvovio.wrc.isTablet
import cyvovio.wrc.io.network.HttpManager
import cyvovio.wrc.io.network.RequestPackage
import cyvovio.wrc.io.parser.json.VideoPageParser
import cyvovio.wrc.io.pojo.VideoPage
import cyvovio.wrc.ui.videos.v2.VideosV2Actions.StartChannelsPage
import cyvovio.wrc.ui.videos.v2.VideosV2Actions.StartHomePage
import cyvovio.wrc.ui.videos.v2.model.VideosV2BaseViewModel
import cyvovio.wrc.ui.videos.v2.model.VideosV2ChannelNavigationViewModel
import cyvovio.wrc.ui.videos.v2.model.VideosV2ChannelOpenerViewModel
import cyvovio.wrc.ui.videos.v2.model.VideosV2ChannelSelectionViewModel
import cyvovio.wrc.ui.videos.v2.model.VideosV2HomeOpenerViewModel
import cyvovio.wrc.ui.videos.v2.model.VideosV2VideoLaneViewModel
import cyvovio.wrc.ui.videos.v2.model.VideosV2VideoSearchViewModel

class VideosV2Fragment : Fragment(R.layout.fragment_recyclerview) {
    
    /**
     * Holds the current page request and every view model's action subscription, so a single
     * clear() cancels all of them.
     */
    private val compositeDisposable = CompositeDisposable()
    private val adapter = VideosV2Adapter()
    
    companion object {
        // For example, create() stores 0, which the takeIf check in onViewCreated rejects, so the
        // home page loads; create(5) leads to StartChannelsPage(5).
        fun create(channelId: Int = 0) = VideosV2Fragment().apply {
            arguments = bundleOf("channelId" to channelId)
        }
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Set background image
        val backgroundImageRes = if (requireContext().isTablet)
            R.drawable.video_page_background_tablet else R.drawable.video_page_background
        requireView().findViewById<ImageView>(R.id.backgroundImageView).setImageResource(backgroundImageRes)
        
        // Set up recycler view
        with(requireView().findViewById<RecyclerView>(R.id.recyclerView)) {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, 
                false)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        
        // Handle initial action
        handleAction(arguments?.getInt("channelId")?.
        takeIf { it > 0 }?.let { StartChannelsPage(id = it) } ?: StartHomePage)
    }
    
    override fun onDestroyView() {
        // clear() disposes pending work but keeps the container usable if the view is created
        // again, and stops callbacks from calling requireView() after the view is gone.
        compositeDisposable.clear()
        super.onDestroyView()
    }
    
    /**
     * Called once for the initial page and again for every action a view model emits.
     */
    private fun handleAction(action: VideosV2Actions) {
        when (action) {
            is StartHomePage -> loadHome()
            is StartChannelsPage -> loadChannel(action.id)
        }
    }
    
    private fun loadHome() {
        requireView().findViewById<ContentLoadingProgressBar>(R.id.loadingProgress).show()
        // Empties the list so the previous page's items are not shown while the request runs.
        adapter.viewModels = listOf()
        // Drops the previous request and the old view models' action subscriptions, so only the
        // new page's items can trigger navigation.
        compositeDisposable.clear()
        // subscribeOn(io) puts the config lookup and the HTTP call on a background thread; after
        // observeOn(mainThread) both the parsing in map and the callbacks run on the main thread.
        compositeDisposable.add(
            requireContext().getApp().configManager.config().flatMap { config ->
                    RequestPackage(url = config.url("video_page_home")).let {
                        HttpManager(rp = it, context = requireContext()).
                        get()
                    }
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map { VideoPageParser(data = it).page() }.subscribe({
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.loadingProgress).hide()
                    adapter.viewModels = createViewModels(data = it)
                }, {
                    // On failure the list stays empty and only the spinner is hidden.
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.loadingProgress).hide()
                    it.printStackTrace()
                })
        )
    }
    
    private fun loadChannel(id: Int) {
        requireView().findViewById<ContentLoadingProgressBar>(R.id.loadingProgress).show()
        adapter.viewModels = listOf()
        compositeDisposable.clear()
        // The channel URL template gets its "###id###" placeholder replaced by the id, so id 12
        // puts "12" in that spot.
        compositeDisposable.add(
            requireContext().getApp().configManager.config().flatMap { config ->
                    RequestPackage(
                        url = config.url("video_page_channel").
                            replace("###id###", id.toString())
                    ).let {
                        HttpManager(rp = it, context = requireContext()).get()
                    }
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map { VideoPageParser(data = it).page() }.subscribe({
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.loadingProgress).hide()
                    // The id is passed on so the channel navigation item knows which channel is
                    // current.
                    adapter.viewModels = createViewModels(data = it,
                        id = id)
                }, {
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.loadingProgress).hide()
                    it.printStackTrace()
                })
        )
    }
    
    /**
     * Header items come first, then the content items in their original order. Only the first
     * element of each header type is used, and a home opener takes precedence over a channel
     * opener. A channel opener is paired with the header's first video lane, or null if there is
     * none. Content elements of types not matched below are skipped.
     */
    private fun createViewModels(data: VideoPage, id: Int = 0): List<VideosV2BaseViewModel> =
        mutableListOf<VideosV2BaseViewModel>().also { list -> with(list) {
            if (data.header.isNotEmpty()) {
                val opener = data.header.filterIsInstance<VideoPage.VideoPageElement.VideoPageHomeOpener>().
                    firstOrNull()
                val channelOpener = data.header.filterIsInstance<VideoPage.VideoPageElement.VideoPageChannelOpener>().
                    firstOrNull()
                val channelSelection =
                    data.header.filterIsInstance<VideoPage.VideoPageElement.VideoPageChannelSelection>().firstOrNull()
                val videoLane = data.header.filterIsInstance<VideoPage.VideoPageElement.VideoPageVideoLane>().
                    firstOrNull()
                
                if (opener != null) add(VideosV2HomeOpenerViewModel(opener = opener))
                else if (channelOpener != null) add(
                    VideosV2ChannelOpenerViewModel(opener = channelOpener, videoLane = videoLane)
                )
                
                if (channelSelection != null) add(VideosV2ChannelSelectionViewModel())
            }
            
            data.content.forEach { element ->
                when (element) {
                    is VideoPage.VideoPageElement.VideoPageSearch -> add(
                        VideosV2VideoSearchViewModel(search = element)
                    )
                    is VideoPage.VideoPageElement.VideoPageVideoLane -> add(
                        VideosV2VideoLaneViewModel(videoLane = element)
                    )
                    is VideoPage.VideoPageElement.VideoPageChannelNavigation -> add(
                        VideosV2ChannelNavigationViewModel(nav = element, currentChannelId = id)
                    )
                }
            }
            
            // These subscriptions go into the shared container, so the next load or onDestroyView
            // removes them together with the request.
            forEach {
                compositeDisposable.add(
                    it.actionsObservable().subscribe { action -> handleAction(action = action) }
                )
            }
        }}
}
