/*
 * Loads an AVVConfig over HTTP from the config URL and delivers it through an RxJava Single, with
 * the blocking request running inside the subscription. After parsing, it writes the same URL into
 * the chromecast settings and builds each related video's config link by swapping the video id in
 * that URL.
 */
package ag.sportradar.avvplayer.config

import ag.sportradar.avvplayer.player.error.AVVError
import ag.sportradar.avvplayer.task.http.AVVHttpRequest
import ag.sportradar.avvplayer.task.http.AVVRequestDef
import ag.sportradar.avvplayer.util.AVVLog
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.io.IOException

class AVVConfigUrl(private val configUrl: String) : AVVPlayerConfigConvertible {

    override fun asPlayerConfig(): Single<AVVConfig> {
        return Single.create {
            // Skips the network load when the subscriber is already gone.
            if (it.isDisposed) {
                return@create
            }

            AVVLog.d(this::class.java.simpleName, "loading ConfigUrl: $configUrl")
            val config = try {
                AVVHttpRequest(AVVRequestDef(configUrl)).load()
                        .parseBody(AVVConfigParser())
            } catch (e: IOException) {
                it.emitError(e)
                null
            }
            config?.casting?.chromecast?.configUrl = configUrl
            config?.apply {
                casting.chromecast.configUrl = configUrl
                endScreen.relatedVideos.forEach { relatedVideo ->
                    relatedVideo.configLink = configUrl.replaceFirst(Regex("/$videoId(?=[/?#]|$)"), "/${relatedVideo.id}")
                }
            }

            // After emitError the emitter counts as disposed, so this return also stops a second
            // signal.
            if (it.isDisposed) {
                return@create
            }

            if (config == null) {
                it.onError(AVVError.create(AVVError.Type.ConfigLoadError))
            } else {
                it.onSuccess(config)
            }
        }
    }

    private fun SingleEmitter<AVVConfig>.emitError(error: Throwable) {
        if (!isDisposed) {
            onError(error)
        }
    }
}
