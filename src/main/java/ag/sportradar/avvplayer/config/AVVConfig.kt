/*
 * AVVConfig gathers a video id, a description of how the stream URL is obtained, and one settings
 * object per player area into a single configuration. Its nested Builder starts every setting at a
 * default, made by that type's own builder or by Casting(), lets callers replace settings with
 * chained setters, and passes them all to the private constructor in build(). Builder is therefore
 * the only way to create an instance. The config satisfies AVVPlayerConfigConvertible by emitting
 * itself through an RxJava Single. Every field except videoId and streamUrlProviderInfo is a var,
 * so code holding the config, such as an AVVConfigAdaptationCallback override, can swap settings
 * after build.
 */
package ag.sportradar.avvplayer.config

import ag.sportradar.avvplayer.player.advertisement.AVVAdvertisementConfiguration
import ag.sportradar.avvplayer.player.analytics.AVVAnalytics
import ag.sportradar.avvplayer.player.chromecast.Casting
import ag.sportradar.avvplayer.player.controls.DVR
import ag.sportradar.avvplayer.player.controls.TimeSkip
import ag.sportradar.avvplayer.player.customMessage.CustomUserMessages
import ag.sportradar.avvplayer.player.drm.AVVDrmData
import ag.sportradar.avvplayer.player.endscreen.AVVEndscreen
import ag.sportradar.avvplayer.player.feature.AVVFeatureConfig
import ag.sportradar.avvplayer.player.mediasession.AVVStreamType
import ag.sportradar.avvplayer.player.mediasession.heartbeat.AVVHeartbeat
import ag.sportradar.avvplayer.player.metadata.AVVContentInfo
import ag.sportradar.avvplayer.player.metadata.AVVStreamMetaData
import ag.sportradar.avvplayer.player.playbackoptions.AVVPlaybackOptions
import ag.sportradar.avvplayer.player.skin.Skin
import ag.sportradar.avvplayer.player.tracks.captions.AVVCaptions
import ag.sportradar.avvplayer.player.tracks.quality.AVVQuality
import ag.sportradar.avvplayer.player.watermark.AVVWaterMark
import ag.sportradar.avvplayer.streamurlproviding.StreamUrlProviderInfo
import io.reactivex.Single

/**
 * Use [AVVConfig] to initialise an instance of AVVPlayerPresenter
 * ```kotlin
 *  val config = AVVConfig.Builder(videoId, streamType)
 *     .quality(quality)
 *     .advertisement(advertisement)
 *     .skin(skin)
 *     .build()
 * ```
 * */
class AVVConfig private constructor(
    val videoId: Int,
    val streamUrlProviderInfo: StreamUrlProviderInfo,
    var skin: Skin,
    var timeSkip: TimeSkip,
    var dvr: DVR,
    var streamMetaData: AVVStreamMetaData,
    var contentInformation: AVVContentInfo,
    var quality: AVVQuality,
    var heartbeat: AVVHeartbeat,
    var casting: Casting,
    var advertisement: AVVAdvertisementConfiguration,
    var endScreen: AVVEndscreen,
    var drmData: AVVDrmData,
    var analytics: AVVAnalytics,
    var featureConfig: AVVFeatureConfig,
    var customUserMessages: CustomUserMessages,
    var captions: AVVCaptions,
    var watermark: AVVWaterMark,
    var playbackOptions: AVVPlaybackOptions
) : AVVPlayerConfigConvertible {

    /**
     * Built once at construction from the objects held then; assigning a new dvr, quality, casting
     * or advertisement later leaves this list holding the earlier object.
     */
    val featureItems: List<AVVConfigFeatureItem<*>> = arrayListOf(dvr, quality, casting, advertisement)
    /**
     * The Single emits synchronously on subscribe and hands every subscriber this same mutable
     * instance.
     */
    override fun asPlayerConfig() = Single.create<AVVConfig> { emitter -> emitter.onSuccess(this) }

    /**
     * As a data class, equals, hashCode and copy cover only videoId and streamType, so copy()
     * yields a builder whose settings are back at their defaults.
     */
    data class Builder(
        private val videoId: Int,
        private val streamType: AVVStreamType
    ) {
        /**
         * Starts as the "Base" provider; streamUrl, both streamAccess overloads and
         * streamUrlProvider each replace the whole object, so the last of them called wins and
         * none of them combine.
         */
        private var streamUrlProviderInfo: StreamUrlProviderInfo = baseStreamUrlProviderWithEmptyStream()
        private var quality = AVVQuality.Builder().build()
        private var advertisement = AVVAdvertisementConfiguration.Builder().build()
        private var analytics = AVVAnalytics.Builder().build()
        private var skin = Skin.Builder().build()
        private var timeSkip = TimeSkip.Builder().build()
        private var dvr = DVR.Builder().build()
        /**
         * The default stream metadata, like the default playbackOptions, is derived from
         * streamType; a replacement passed through the setter is stored as given.
         */
        private var streamMetaData = AVVStreamMetaData.Builder(streamType).build()
        private var contentInformation = AVVContentInfo.Builder().build()
        private var heartbeat = AVVHeartbeat.Builder().build()
        /**
         * Casting is constructed directly rather than through a builder like the other defaults.
         */
        private var casting: Casting = Casting()
        private var drmData = AVVDrmData.Builder().build()
        private var features: AVVFeatureConfig = AVVFeatureConfig.Builder().build()
        private var endScreen: AVVEndscreen = AVVEndscreen.Builder().build()
        private var customUserMessages = CustomUserMessages.Builder().build()
        private var captions = AVVCaptions.Builder().build()
        private var watermark = AVVWaterMark.Builder().build()
        private var playbackOptions = AVVPlaybackOptions.Builder(streamType).build()

        /**
         * Stores only the "streamAccessUrl" key; calling this after the two-argument overload
         * drops the Dash entry.
         */
        fun streamAccess(streamAccessUrl: String): Builder {
            streamUrlProviderInfo = StreamUrlProviderInfo("StreamAccess", hashMapOf("streamAccessUrl" to streamAccessUrl))
            return this
        }

        /**
         * Same "StreamAccess" provider, with "streamAccessUrlDash" stored alongside
         * "streamAccessUrl" in one map.
         */
        fun streamAccess(streamAccessUrl: String, streamAccessUrlDash: String): Builder {
            streamUrlProviderInfo = StreamUrlProviderInfo(
                "StreamAccess",
                hashMapOf(
                    "streamAccessUrl" to streamAccessUrl,
                    "streamAccessUrlDash" to streamAccessUrlDash
                )
            )
            return this
        }

        /**
         * Called from the initializer of streamUrlProviderInfo; it reads no builder state, so it
         * works before the other fields are set.
         */
        private fun baseStreamUrlProviderWithEmptyStream() : StreamUrlProviderInfo {
            return StreamUrlProviderInfo("Base", hashMapOf("streamUrl" to ""))
        }

        /**
         * Uses the same type and key as the default, e.g. streamUrl("x") gives
         * StreamUrlProviderInfo("Base", {"streamUrl": "x"}).
         */
        fun streamUrl(streamUrl: String): Builder {
            streamUrlProviderInfo = StreamUrlProviderInfo("Base", hashMapOf("streamUrl" to streamUrl))
            return this
        }

        fun streamUrlProvider(streamUrlProviderInfo: StreamUrlProviderInfo) : Builder {
            this.streamUrlProviderInfo = streamUrlProviderInfo
            return this
        }

        fun quality(quality: AVVQuality): Builder {
            this.quality = quality
            return this
        }

        fun advertisement(advertisement: AVVAdvertisementConfiguration): Builder {
            this.advertisement = advertisement
            return this
        }

        fun analytics(analytics: AVVAnalytics): Builder {
            this.analytics = analytics
            return this
        }

        fun skin(skin: Skin): Builder {
            this.skin = skin
            return this
        }

        fun timeSkip(timeSkip: TimeSkip): Builder {
            this.timeSkip = timeSkip
            return this
        }

        fun dvr(dvr: DVR): Builder {
            this.dvr = dvr
            return this
        }

        fun streamMetaData(info: AVVStreamMetaData): Builder {
            this.streamMetaData = info
            return this
        }

        /**
         * Sets the contentInformation field despite the setter's name.
         */
        fun metaInfo(info: AVVContentInfo): Builder {
            this.contentInformation = info
            return this
        }

        fun heartbeat(heartbeat: AVVHeartbeat): Builder {
            this.heartbeat = heartbeat
            return this
        }

        fun casting(casting: Casting): Builder {
            this.casting = casting
            return this
        }

        fun drm(drmData: AVVDrmData): Builder {
            this.drmData = drmData
            return this
        }

        /**
         * Stored here as features and passed to the constructor as featureConfig.
         */
        fun features(features: AVVFeatureConfig): Builder {
            this.features = features
            return this
        }

        fun endScreen(endScreen: AVVEndscreen): Builder {
            this.endScreen = endScreen
            return this
        }

        fun customUserMessages(messages: CustomUserMessages): Builder {
            this.customUserMessages = messages
            return this
        }

        fun captions(captions: AVVCaptions): Builder {
            this.captions = captions
            return this
        }

        fun watermark(watermark: AVVWaterMark): Builder {
            this.watermark = watermark
            return this
        }

        fun playbackOptions(playbackOptions: AVVPlaybackOptions): Builder {
            this.playbackOptions = playbackOptions
            return this
        }

        /**
         * Arguments are positional and must follow the constructor order; the builder's current
         * references are passed, so two builds from one builder share the same settings objects.
         */
        fun build(): AVVConfig {
            return AVVConfig(
                videoId,
                streamUrlProviderInfo,
                skin,
                timeSkip,
                dvr,
                streamMetaData,
                contentInformation,
                quality,
                heartbeat,
                casting,
                advertisement,
                endScreen,
                drmData,
                analytics,
                features,
                customUserMessages,
                captions,
                watermark,
                playbackOptions
            )
        }
    }
}
