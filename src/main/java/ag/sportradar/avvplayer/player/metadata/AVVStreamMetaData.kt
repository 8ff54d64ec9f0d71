/*
 * Describes one stream: title, optional date, images, stream and distribution types, a
 * StreamStatus and an optional request used to poll that status. The Builder fixes streamType at
 * creation and collects the rest. build turns the isLive and isDelivered flags into a single
 * StreamStatus, so the flags themselves are not kept on the result.
 */
package ag.sportradar.avvplayer.player.metadata

import ag.sportradar.avvplayer.config.AVVConfigItem
import ag.sportradar.avvplayer.player.mediasession.AVVStreamType
import ag.sportradar.avvplayer.task.http.AVVRequestDef

class AVVStreamMetaData private constructor(
        var title: String,
        var date: AVVDate?,
        var image: String,
        var backgroundImage: String,
        val streamType: AVVStreamType,
        val distributionType: AVVStreamType,
        var status: StreamStatus,
        var streamStatusRequest: AVVRequestDef?
) : AVVConfigItem<AVVStreamMetaData> {

    // region Builder
    class Builder(val streamType: AVVStreamType) {
        private var date: AVVDate? = null
        /**
         * With these defaults, a builder whose flags are never set produces LIVE.
         */
        private var isLive: Boolean = true
        private var isDelivered: Boolean = false
        private var title: String = ""
        private var image: String = ""
        private var backgroundImage: String = ""
        /**
         * Takes the builder's streamType unless distributionType is set explicitly.
         */
        private var distributionType: AVVStreamType = streamType
        private var streamStatusRequest: AVVRequestDef? = null

        fun title(title: String) = apply { this.title = title }
        /**
         * The string is parsed at once with the default pattern; text that does not match leaves
         * the date's dateTime null.
         */
        fun date(date: String) = apply { this.date = AVVDate(date) }
        fun date(date: String, pattern: String) = apply { this.date = AVVDate(date, pattern) }
        fun image(image: String) = apply { this.image = image }
        fun backgroundImage(image: String) = apply { this.backgroundImage = image }
        fun isLive(isLive: Boolean) = apply { this.isLive = isLive }
        fun isDelivered(isDelivered: Boolean) = apply { this.isDelivered = isDelivered }
        fun distributionType(distributionType: AVVStreamType) = apply { this.distributionType = distributionType }
        /**
         * Any string is wrapped, an empty one included; the request stays null only if this is
         * never called.
         */
        fun streamStatusRequest(url: String) = apply { this.streamStatusRequest = AVVRequestDef(url) }

        fun build(): AVVStreamMetaData {
            // For example, isLive(false) with isDelivered(true) gives POST here.
            return AVVStreamMetaData(
                    title,
                    date,
                    image,
                    backgroundImage,
                    streamType,
                    distributionType,
                    StreamStatus.get(isLive, isDelivered),
                    streamStatusRequest
            )
        }
    }
    // endregion


}
