package ag.sportradar.avvplayer.player.analytics

import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.player.error.AVVError

import android.content.Context

import com.google.android.exoplayer2.SimpleExoPlayer

import org.json.JSONObject

/**
 * One implementation per analytics type. AnalyticsCreator calls createAnalyticsOnConfigLoaded only
 * when the config has an enabled handler whose type matches. The later callbacks and
 * destroyAnalytics go only to delegates activated that way.
 */
interface AVVAnalyticsDelegate {
    /**
     * Returns the type of the analytics from the config (e.g. bitmovin)
     *
     * @return the type of the analytics delegate
     */
    val type: String

    /**
     * Will be called when the config has been loaded. Use this when you need the
     * analytics data or the avvConfig to create the analytics.
     *
     * @param context the context that is used
     * @param player the player which will be tracked by the analytics instance
     * @param avvAnalytics the analytics object from the matching handler
     * @param config the composed avvConfig
     */
    fun createAnalyticsOnConfigLoaded(context: Context?, player: SimpleExoPlayer?, avvAnalytics: JSONObject, config: AVVConfig)

    /**
     * Will be called when the stream url has been provided
     *
     * @param context the context that is used
     * @param simpleExoPlayer the player which will be tracked by the analytics instance
     * @param analyticsData the analytics object from the matching handler
     * @param config the composed avvConfig
     * @param streamUrl the provided stream url
     */
    fun createAnalyticsOnStreamUrlProvided(context: Context?, simpleExoPlayer: SimpleExoPlayer?, analyticsData: JSONObject, config: AVVConfig, streamUrl: String)

    /**
     * Will be called when there is an AVVError
     *
     * @param context the context that is used
     * @param simpleExoPlayer the player which will be tracked by the analytics instance
     * @param analyticsData the analytics object from the matching handler
     * @param error the error that occurred
     */
    fun onAVVError(context: Context?, simpleExoPlayer: SimpleExoPlayer?, analyticsData: JSONObject, error: AVVError)

    /**
     * Will be called when the analytics should be destroyed.
     *
     * @param simpleExoPlayer the player which will be tracked by the analytics instance
     */
    fun destroyAnalytics(simpleExoPlayer: SimpleExoPlayer?)
}
