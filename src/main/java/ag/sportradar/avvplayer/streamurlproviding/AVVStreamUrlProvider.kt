package ag.sportradar.avvplayer.streamurlproviding

import ag.sportradar.avvplayer.task.http.AVVRequestData

import io.reactivex.Single

import java.util.HashMap

/**
 * Implementations are built by the factory through newInstance on their class, so each needs a
 * public constructor without arguments.
 */
interface AVVStreamUrlProvider {
    /**
     * Indicates the Configured RequestData for the Provider
     */
    var requestData: AVVRequestData

    /**
     * Returns the type of this StreamUrlProvider
     */
    val type: String

    /**
     * Gets the streamUrl from the given Data of the specific Service.
     *
     * @param data a HashMap containing the input data for the provider
     * @return A Single of the AVVStreamUrlProviderResult containing (main, backup streamUrl and optional drmToken)
     */
    fun streamUrl(data: HashMap<String, Any>): Single<AVVStreamUrlProviderResult>
}
