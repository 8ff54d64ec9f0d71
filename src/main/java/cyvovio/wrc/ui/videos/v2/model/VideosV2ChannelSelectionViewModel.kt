/*
 * Loads the channel list from a URL taken from the app config, parses it and lays out one
 * clickable logo per channel in a row. A click emits a request to open that channel's page. The
 * request lives in a composite disposable that unbind clears. The constructor flags can hide the
 * background and the divider line.
 */
package cyvovio.wrc.ui.videos.v2.model

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.Space
import com.squareup.picasso.Picasso
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.videos_v2_element_channel_auswhal.view.*
import kotlinx.android.synthetic.main.videos_v2_element_channel_auswhal_item.view.*
import cyvovio.wrc.R
import cyvovio.wrc.getApp
import cyvovio.wrc.dp2px
import cyvovio.wrc.io.network.HttpManager
import cyvovio.wrc.io.network.RequestPackage
import cyvovio.wrc.io.parser.json.VideoPageParser
import cyvovio.wrc.io.pojo.VideoPage
import cyvovio.wrc.ui.videos.v2.VideosV2Actions

class VideosV2ChannelSelectionViewModel(
        val showBackground: Boolean = true,
        val showLine: Boolean = true
) : VideosV2BaseViewModel(R.layout.videos_v2_element_channel_auswhal) {

    private val compositeDisposable = CompositeDisposable()

    override fun bind(view: View) {
        if (!showBackground) {
            view.setBackgroundColor(Color.TRANSPARENT)
        }
        if (!showLine) {
            view.channelsLine.visibility = View.GONE
        }

        // The config is fetched first because the request URL comes from it. The HTTP call runs on
        // the io scheduler, and map parses the response on the main thread.
        compositeDisposable.add(view.context.getApp().configManager.config()
                .flatMap {
                    RequestPackage(it.url("video_page_channel_selection"))
                            .let { requestPackage ->
                                HttpManager(requestPackage, view.context).get()
                            }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    VideoPageParser(it).channels()
                }
                .subscribe({ data ->
                    view.channelsInfo.text = data?.infoText

                    // A null parse result leaves the info text empty and the container with no
                    // items.
                    bindChannelItems(view.channelsContainer, data?.channels ?: emptyList())
                }, { throwable ->
                    throwable.printStackTrace()
                }))
    }

    override fun unbind() {
        // clear disposes a pending request but keeps the container usable, so a later bind can add
        // a new one.
        compositeDisposable.clear()
    }

    private fun bindChannelItems(
            container: LinearLayout, channels: List<VideoPage.VideoPageChannel>) {
        val inflater = LayoutInflater.from(container.context)

        // Removing the old children first keeps a rebind from adding the items twice.
        container.removeAllViews()
        channels.forEachIndexed { index, channel ->
            val channelView = inflater.inflate(
                    R.layout.videos_v2_element_channel_auswhal_item, container, false)
            // Zero width with weight 1 splits the row equally among the channel views.
            channelView.layoutParams = LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)
            Picasso.get().load(channel.image).into(channelView.channelItemIcon)

            // A 10 dp spacer goes before every item except the first. Three channels give item,
            // space, item, space, item.
            if (index > 0) {
                val space = Space(container.context)
                space.layoutParams = LinearLayout.LayoutParams(10.dp2px(), WRAP_CONTENT)
                container.addView(space)
            }

            channelView.setOnClickListener {
                actions.onNext(VideosV2Actions.StartChannelsPage(channel.channelPageId))
            }

            container.addView(channelView)
        }
    }
}
