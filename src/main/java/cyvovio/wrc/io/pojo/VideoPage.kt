/*
 * Data classes describing a video page as two lists of elements, header and content, with field
 * names matching the JSON keys and Gson annotations where they differ. Each element is one variant
 * of a sealed class; the channel selection and search variants carry no data and are single
 * objects. Videos nest a config and an image record, while channel and navigation records pair
 * page ids with titles.
 */
package cyvovio.wrc.io.pojo

import com.google.gson.annotations.SerializedName

data class VideoPage(
    val header: List<VideoPageElement>,
    val content: List<VideoPageElement>
) {
    /**
     * Sealed, so the six variants declared here are the only ones, and a when over an element can
     * be exhaustive without an else branch.
     */
    sealed class VideoPageElement {

        data class VideoPageHomeOpener(
            val teaser: List<VideoPageVideo>
        ): VideoPageElement()

        data class VideoPageChannelOpener(
            val backgroundImage: String,
            val channelLogo: String,
            val headline: String,
            val description: String
        ): VideoPageElement()

        object VideoPageChannelSelection : VideoPageElement()

        object VideoPageSearch : VideoPageElement()

        data class VideoPageVideoLane(
            val id: Int,
            val title: String
        ): VideoPageElement()

        data class VideoPageChannelNavigation(
            val data: List<VideoPageChannelNavigationItem>
        ) : VideoPageElement()
    }

    data class VideoPageVideo(
        val id: Int,
        val title: String,
        val config: Config,
        val image: Image,
        val datetime: String
    ) {
        data class Config(
            val description: String,
            val eventCategory1: Video.EventCategory?,
            val eventCategory2: Video.EventCategory?,
            val eventCategory3: Video.EventCategory?,
            val payment: Video.Payment?
        )

        data class Image(
            @SerializedName("1920x1080")
            val _1920x1080: String,
            @SerializedName("800x450")
            val _800x450: String,
            @SerializedName("400x225")
            val _400x225: String
        )
    }

    data class VideoPageChannelsData (
        val infoText: String,
        val channels: List<VideoPageChannel>
    )

    data class VideoPageChannel (
        val image: String,
        val channelPageId: Int,
        val channelTitle: String
    )

    data class VideoPageChannelNavigationItem (
        val pageId: Int,
        val pageTitle: String
    )

}
