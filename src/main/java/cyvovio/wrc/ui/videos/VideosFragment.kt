/*
 * Shows a vertical list of videos fetched from a config-named feed, with an optional search box
 * that swaps in results from the search endpoint. Subclasses choose the analytics page and pass
 * the feed key and search flag as arguments; onViewCreated reads them and starts the first load.
 * Loads and searches share one CompositeDisposable, so starting a search cancels any request in
 * flight, and destroying the view cancels everything. The fragment also acts as a VideoPage,
 * exposing its player container and tearing the player down with the view.
 */
package cyvovio.wrc.ui.videos

import ag.sportradar.avvplayer.config.AVVConfig

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.net.URLEncoder

import cyvovio.wrc.R
import cyvovio.wrc.app
import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.io.network.HttpManager
import cyvovio.wrc.io.network.RequestPackage
import cyvovio.wrc.io.parser.json.VideoParser
import cyvovio.wrc.ui.player.PlayerListener

abstract class VideosFragment : Fragment(R.layout.fragment_videos), VideoPage, SearchView.OnQueryTextListener {

    /**
     * Logs one impression per attach, using the page the subclass supplies.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        context.app.analyticsManager.onPageImpression(page)
    }

    /**
     * Built lazily because page is abstract; reading it during base-class construction would see
     * the subclass value before it is initialised.
     */
    private val adapter: VideosAdapter by lazy { VideosAdapter(R.layout.home_video_item_vertical, page, null) }
    private val cd = CompositeDisposable()

    private var urlKey = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(this@VideosFragment.context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The search box appears only when the "search" argument is true; both subclasses shown
        // pass false.
        requireView().findViewById<SearchView>(R.id.searchView).visibility = if (arguments?.getBoolean("search") == true) View.VISIBLE else View.GONE
        requireView().findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(this@VideosFragment)

        // This must run before loadVideos below, whose chain reads urlKey once the config emits.
        arguments?.getString("URL_KEY")?.let { v -> urlKey = v }

        loadVideos()
    }

    override fun onDestroyView() {
        view?.findViewById<FrameLayout>(R.id.fragmentVideosPlayerContainer)?.apply {
            removeAllViews()
        }
        // If the player is showing minimised, it is kept alive; otherwise the video is destroyed
        // along with the view.
        playerListener?.getPlayerViewCallback()?.let { playerViewCallback ->
            if (playerListener?.isMinimizedVideoVisible() == false) {
                playerViewCallback.destroyVideo()
            }
        }
        // Using clear rather than dispose keeps the composite reusable if the view is created
        // again.
        cd.clear()
        super.onDestroyView()
    }

    private fun loadVideos() {
        // The chain runs config, then the URL for urlKey, then an HTTP GET, then the parsed feed,
        // working on the io scheduler and delivering on the main thread. With no context nothing
        // is requested. A failed Single hands the subscriber a null feed, which empties the list.
        val disposable = context?.app?.configManager?.config()?.map {
            // The "ott" entry is the base for thumbnail URLs; it is stored before the feed arrives
            // so that rows bound afterwards can build them.
            adapter.baseImageUrl = it.url("ott")
            it.url(urlKey)
        }?.map {
            RequestPackage(it)
        }?.flatMap {
            HttpManager(it, context).get()
        }?.map {
            VideoParser().parse(it)
        }?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { feed, _ ->
                adapter.videos = feed?.data ?: listOf()
            }

        disposable?.let { cd.add(it) }
    }

    /**
     * The container is looked up on every access, so it is null once the view is gone.
     */
    override val playerContainer: FrameLayout?
        get() = view?.findViewById(R.id.fragmentVideosPlayerContainer)

    private var playerListener: PlayerListener? = null
    override fun setPlayerListener(pl: PlayerListener) {
        playerListener = pl
    }

    override fun onVideoConfigLoaded(config: AVVConfig) {}

    /**
     * Both submit and every text change run search and report the event as handled.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        search(query.orEmpty())
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        search(newText.orEmpty())
        return true
    }

    private fun search(text: String) {
        // Pending loads or searches are disposed first, so only the newest query's results can
        // reach the adapter.
        cd.clear()

        when {
            // Clearing the box restores the default feed.
            text.isEmpty() -> loadVideos()
            // queries shorter than three characters clear the list instead of searching
            text.length < 3 -> {
                adapter.videos = listOf()
            }
            else -> {
                val disposable = requireContext().let { c ->
                    c.app.configManager.config().map {
                        val ott = it.url("ott")
                        adapter.baseImageUrl = ott
                        // The query is URL-encoded, so "rally cars" becomes q=rally+cars.
                        return@map "$ott/api/v2/search/?language=en&q=${URLEncoder.encode(text, "UTF-8")}"
                    }.map {
                        RequestPackage(it)
                    }.flatMap {
                        HttpManager(it, context).get()
                    }.map {
                        VideoParser().parse(it)
                    }.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { feed, _ ->
                            adapter.videos = feed?.data ?: listOf()
                        }
                }
                cd.add(disposable)
            }
        }
    }

    /**
     * Each subclass supplies this value; it feeds the page impression, the adapter, and the click
     * analytics in every row.
     */
    abstract val page: AnalyticsProvider.Page
}
