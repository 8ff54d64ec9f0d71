/*
 * Supplies a stream URL straight from the input map with no network call: the streamUrl entry must
 * be a non-empty String accepted by AVVUrlUtil.isValidUrl. Success emits a result holding only the
 * Main URL, with no backup, DRM token or expiry; rejected input is reported through onError rather
 * than thrown.
 */
package ag.sportradar.avvplayer.streamurlproviding.impl

import ag.sportradar.avvplayer.streamurlproviding.AVVStreamUrlProvider
import ag.sportradar.avvplayer.streamurlproviding.AVVStreamUrlProviderResult
import ag.sportradar.avvplayer.streamurlproviding.AVVStreamUrlProviderType
import ag.sportradar.avvplayer.task.http.AVVGetRequestData
import ag.sportradar.avvplayer.task.http.AVVRequestData
import ag.sportradar.avvplayer.util.AVVUrlUtil

import io.reactivex.Single
import io.reactivex.SingleEmitter

import java.net.MalformedURLException
import java.util.HashMap

class AVVStreamUrlProviderBase : AVVStreamUrlProvider {

    /**
     * Base provider type, takes the streamUrl directly from the input data
     */
    override val type: String get() = AVVStreamUrlProviderType.Base

    /**
     * This provider is no request call. no request data needed
     */
    override var requestData: AVVRequestData = AVVGetRequestData()

    /**
     * The block runs anew for each subscriber, so the map is read at subscription time, not when
     * streamUrl is called.
     */
    override fun streamUrl(data: HashMap<String, Any>): Single<AVVStreamUrlProviderResult> = Single.create<AVVStreamUrlProviderResult> {

        // A missing key and a non-String value both fall into the else branch.
        when (val streamUrl = data["streamUrl"]) {
            is String -> {
                if (streamUrl.isEmpty()) {
                    it.onError(IllegalArgumentException("Input Data: ${data::class.java.simpleName} stream Url is empty"))
                } else {
                    emitStreamUrl(it, streamUrl)
                }
            }
            else -> {
                it.onError(IllegalArgumentException("Input Data: ${data::class.java.simpleName} does not include expected Type " +
                        "for key streamUrl : String"))
            }
        }
    }

    private fun emitStreamUrl(emitter: SingleEmitter<AVVStreamUrlProviderResult>, url: String) {
        if (AVVUrlUtil.isValidUrl(url)) {
            // The default constructor leaves expiration negative, so this result is always valid.
            val result = AVVStreamUrlProviderResult()
            result.addStreamUrl(AVVStreamUrlProviderResult.Type.Main, url)
            emitter.onSuccess(result)
        } else {
            emitter.onError(MalformedURLException("Invalid Stream Url"))
        }
    }
}
