/*
 * Passes player lifecycle events on to the analytics delegates whose type has a handler in the
 * config. createAnalyticsWhenConfigIsLoaded picks the active delegates. The stream URL and error
 * notifications and destroy act only on that active list, and destroy empties it. The handler JSON
 * is looked up again on every notification, so a delegate whose handler can no longer be found,
 * for example because analytics was disabled, is skipped.
 */
package ag.sportradar.avvplayer.player.analytics

import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.player.error.AVVError
import ag.sportradar.avvplayer.util.AVVLog

import android.content.Context

import com.google.android.exoplayer2.SimpleExoPlayer

class AnalyticsCreator(private val delegates: List<AVVAnalyticsDelegate>) {
    private val activeDelegatesList = mutableListOf<AVVAnalyticsDelegate>()

    val activeAnalyticsHandlerCount: Int
        get() = activeDelegatesList.size

    fun createAnalyticsWhenConfigIsLoaded(context: Context?,
                                          simpleExoPlayer: SimpleExoPlayer?,
                                          config: AVVConfig) {
        // Example: with a bitmovin delegate and one other delegate, and a config that is enabled
        // and has only a bitmovin handler, only bitmovin becomes active.
        // activeAnalyticsHandlerCount is then 1 and activeTypes returns ["bitmovin"].
        for (delegate in delegates) {
            config.analytics.findHandler(delegate.type)?.let { handler ->
                activeDelegatesList.add(delegate)
                AVVLog.d("Analytics", "Creates Analytics for Type " + delegate.type)
                delegate.createAnalyticsOnConfigLoaded(context, simpleExoPlayer, handler, config)
            }

        }
    }

    fun notifyAnalyticsWhenStreamUrlIsProvided(context: Context?,
                                               simpleExoPlayer: SimpleExoPlayer?,
                                               config: AVVConfig,
                                               streamUrl: String
    ) {
        for (delegate in activeDelegatesList) {
            config.analytics.findHandler(delegate.type)?.let { handler ->
                AVVLog.d("Analytics", "Notify analytics for type " + delegate.type + " that streamUrl is provided")
                delegate.createAnalyticsOnStreamUrlProvided(context, simpleExoPlayer, handler, config, streamUrl)
            }
        }
    }

    fun destroy(simpleExoPlayer: SimpleExoPlayer?) {
        if (activeDelegatesList.isNotEmpty()) {
            for (delegate in activeDelegatesList) {
                AVVLog.d("Analytics", "Destroy analytics " + delegate.type + " ")
                delegate.destroyAnalytics(simpleExoPlayer)
            }
            // Cleared only after every delegate has been told, so a later config load starts from
            // an empty active set.
            activeDelegatesList.clear()
        }
    }

    fun activeTypes(): Array<String> {
        val list = mutableListOf<String>()
        activeDelegatesList.forEach {
            list.add(it.type)
        }
        // Order follows the order in which the delegates became active.
        return list.toTypedArray()
    }

    fun notifyAVVPlayerFailedWith(context: Context?,
                                  simpleExoPlayer: SimpleExoPlayer?,
                                  config: AVVConfig,
                                  error: AVVError) {
        for (delegate in activeDelegatesList) {
            config.analytics.findHandler(delegate.type)?.let { handler ->
                AVVLog.d("Analytics", "Notify analytics for type " + delegate.type + " that player has failed.")
                delegate.onAVVError(context, simpleExoPlayer, handler, error)
            }
        }
    }

}
