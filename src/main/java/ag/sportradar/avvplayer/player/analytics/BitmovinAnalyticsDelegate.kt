package ag.sportradar.avvplayer.player.analytics

import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.player.error.AVVError

import android.content.Context

import com.bitmovin.analytics.BitmovinAnalyticsConfig
import com.bitmovin.analytics.exoplayer.ExoPlayerCollector
import com.google.android.exoplayer2.SimpleExoPlayer

import org.json.JSONObject

class BitmovinAnalyticsDelegate : AVVAnalyticsDelegate {
    override val type = "bitmovin"
    private var bitmovinAnalyticsCollector: ExoPlayerCollector? = null

    override fun createAnalyticsOnConfigLoaded(context: Context?,
                                               player: SimpleExoPlayer?,
                                               avvAnalytics: JSONObject,
                                               config: AVVConfig) {
        if (context != null && player != null) {
            val key = avvAnalytics.getString("key")
            if (key.isNotEmpty()) {
                val avvConfig = BitmovinAnalyticsConfig(key, avvAnalytics.optString("player"))

                avvConfig.isLive = avvAnalytics.optString("isLive") == "true"
                avvConfig.videoId = avvAnalytics.optString("videoId")
                avvConfig.title = avvAnalytics.optString("title")
                avvConfig.cdnProvider = avvAnalytics.optString("cdnProvider")
                avvConfig.customUserId = avvAnalytics.optString("userId")
                avvConfig.customData1 = avvAnalytics.optString("customData1")
                avvConfig.customData2 = avvAnalytics.optString("customData2")
                avvConfig.customData3 = avvAnalytics.optString("customData3")
                avvConfig.customData4 = avvAnalytics.optString("customData4")
                avvConfig.customData5 = avvAnalytics.optString("customData5")
                avvConfig.customData6 = avvAnalytics.optString("customData6")
                avvConfig.customData7 = avvAnalytics.optString("customData7")

                val bitmovinAnalyticsCollector = ExoPlayerCollector(avvConfig, context.applicationContext)
                bitmovinAnalyticsCollector.attachPlayer(player)
                this.bitmovinAnalyticsCollector = bitmovinAnalyticsCollector
            }

        }
    }

    override fun createAnalyticsOnStreamUrlProvided(context: Context?,
                                                    simpleExoPlayer: SimpleExoPlayer?,
                                                    analyticsData: JSONObject,
                                                    config: AVVConfig, streamUrl: String) {
    }

    override fun onAVVError(context: Context?, simpleExoPlayer: SimpleExoPlayer?, analyticsData: JSONObject, error: AVVError) {

    }

    override fun destroyAnalytics(simpleExoPlayer: SimpleExoPlayer?) {
        bitmovinAnalyticsCollector?.detachPlayer()
    }
}
