/*
 * Fills a spinner with the page titles of the navigation's channels, preselects the channel being
 * shown, and emits a request to open a channel page when the user picks another one.
 */
package cyvovio.wrc.ui.videos.v2.model

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import kotlinx.android.synthetic.main.videos_v2_element_channel_navigation.view.*
import cyvovio.wrc.R
import cyvovio.wrc.io.pojo.VideoPage
import cyvovio.wrc.ui.videos.v2.VideosV2Actions

class VideosV2ChannelNavigationViewModel(
        private val nav: VideoPage.VideoPageElement.VideoPageChannelNavigation,
        internal val currentChannelId: Int
) : VideosV2BaseViewModel(R.layout.videos_v2_element_channel_navigation) {

    override fun bind(view: View) {
        val data = nav.data
        val spinnerAdapter = ArrayAdapter(
                view.context, R.layout.videos_v2_element_channel_navigation_spinner,
                android.R.id.text1, data.map { it.pageTitle })
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        view.spinner.adapter = spinnerAdapter

        // Preselect the current channel, falling back to the first entry
        view.spinner.setSelection(data.indexOfFirst { it.pageId == currentChannelId }.takeIf {
            // indexOfFirst gives -1 when no entry matches. The takeIf turns that into null, so the
            // elvis picks 0. A match at index 0 also ends up as 0.
            it > 0
        } ?: 0)

        view.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int,
                                        id: Long) {

                // An entry without a page id is ignored, and so is reselecting the channel already
                // shown. Only a real change emits StartChannelsPage.
                val channelId = data[position].pageId ?: return
                if (channelId == currentChannelId) return

                actions.onNext(VideosV2Actions.StartChannelsPage(channelId))
            }
        }
    }

    override fun unbind() {
    }
}
