/*
 * Shows a channel header with a background image, logo, headline and description. Its back button
 * emits the home page action. An optional nested video lane has its own model, which is bound and
 * unbound together with this one.
 */
package cyvovio.wrc.ui.videos.v2.model

import android.view.View
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.videos_v2_element_channel_opener.view.*
import cyvovio.wrc.R
import cyvovio.wrc.io.pojo.VideoPage
import cyvovio.wrc.ui.videos.v2.VideosV2Actions

class VideosV2ChannelOpenerViewModel(
        private val opener: VideoPage.VideoPageElement.VideoPageChannelOpener,
        videoLane: VideoPage.VideoPageElement.VideoPageVideoLane?
) : VideosV2BaseViewModel(R.layout.videos_v2_element_channel_opener) {

    /**
     * The lane model is created once with this model. It is null when no lane was passed, and then
     * bind and unbind skip it.
     */
    private val videoLaneViewModel = videoLane?.let { VideosV2VideoLaneViewModel(it) }

    override fun bind(view: View) {
        Picasso.get().load(opener.backgroundImage).into(view.imageView)
        Picasso.get().load(opener.channelLogo).into(view.channelIcon)
        view.channelTitle.text = opener.headline
        view.channelDescription.text = opener.description
        view.backButton.setOnClickListener { actions.onNext(VideosV2Actions.StartHomePage) }

        videoLaneViewModel?.bind(view.videoLaneLayout)
    }

    override fun unbind() {
        videoLaneViewModel?.unbind()
    }
}
