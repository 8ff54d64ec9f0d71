/*
 * Loads an AVVConfig from a JSON file in the app's assets and delivers it through an RxJava
 * Single, reading and parsing on subscription.
 */
package ag.sportradar.avvplayer.config

import ag.sportradar.avvplayer.util.AVVLog
import android.content.Context
import io.reactivex.Single

class AVVConfigAssetFile(
    private val context: Context,
    private val fileName: String
) : AVVPlayerConfigConvertible {

    override fun asPlayerConfig(): Single<AVVConfig> {
        return Single.create { emitter ->

            if (emitter.isDisposed) return@create

            AVVLog.d(this::class.java.simpleName, "loading ConfigAsset: $fileName")
            // Reading and parsing run on the subscribing thread; anything they throw reaches the
            // subscriber as onError.
            val config = AVVConfigParser().parse(this.getJsonString())

            if (!emitter.isDisposed) {
                emitter.onSuccess(config)
            }
        }
    }

    private fun getJsonString(): String {
        val stream = context.assets.open(fileName)
        val buffer = stream.readBytes()
        stream.close()
        return String(buffer)
    }
}
