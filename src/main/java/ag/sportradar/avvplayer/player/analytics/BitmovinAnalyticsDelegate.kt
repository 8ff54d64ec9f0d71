/*
 * Attaches a Bitmovin ExoPlayerCollector to the player when the config carries a "bitmovin"
 * handler. All setup happens on config load, where the handler JSON's fields fill a
 * BitmovinAnalyticsConfig. The stream URL and error callbacks do nothing, and destroyAnalytics
 * detaches the collector from its player.
 */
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
        // Without both a context and a player, no collector is created on this call.
        if (context != null && player != null) {
            // Only "key" is required: getString throws JSONException when it is absent, while
            // every other field uses optString and falls back to its default.
            val key = avvAnalytics.getString("key")
            if (key.isNotEmpty()) {
                val bitmovinConfig = BitmovinAnalyticsConfig(key, avvAnalytics.optString("player"))

                // Both the string "true" and a JSON boolean true match, since optString renders
                // the value as text; any other value means not live.
                bitmovinConfig.isLive = avvAnalytics.optString("isLive") == "true"
                bitmovinConfig.videoId = avvAnalytics.optString("videoId")
                bitmovinConfig.title = avvAnalytics.optString("title")
                bitmovinConfig.cdnProvider = avvAnalytics.optString("cdnProvider")
                bitmovinConfig.customUserId = avvAnalytics.optString("userId")
                bitmovinConfig.customData1 = avvAnalytics.optString("customData1")
                bitmovinConfig.customData2 = avvAnalytics.optString("customData2")
                bitmovinConfig.customData3 = avvAnalytics.optString("customData3")
                bitmovinConfig.customData4 = avvAnalytics.optString("customData4")
                bitmovinConfig.customData5 = avvAnalytics.optString("customData5")
                bitmovinConfig.customData6 = avvAnalytics.optString("customData6")
                bitmovinConfig.customData7 = avvAnalytics.optString("customData7")

                // The collector gets the application context rather than the given one, so it does
                // not keep, for example, an activity alive.
                val bitmovinAnalyticsCollector = ExoPlayerCollector(bitmovinConfig, context.applicationContext)
                bitmovinAnalyticsCollector.attachPlayer(player)
                // Stored so destroyAnalytics can detach it; a later config load replaces this
                // reference.
                this.bitmovinAnalyticsCollector = bitmovinAnalyticsCollector
            }

        }
    }

    /**
     * Nothing to do here, since this delegate finishes its setup when the config loads.
     */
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
