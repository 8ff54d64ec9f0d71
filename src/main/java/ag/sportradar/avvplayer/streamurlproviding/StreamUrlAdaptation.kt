/*
 * Rewrites a stream URL for live streams whose config sets dvrSeconds, appending a dw query
 * parameter that carries the DVR window, or 0 when DVR is disallowed. Other streams keep the URL
 * unchanged.
 */
package ag.sportradar.avvplayer.streamurlproviding

import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.player.mediasession.AVVStreamType
import android.net.Uri

import java.net.URI

class StreamUrlAdaptation(val streamUrl: String) {

    /**
     * Appends the dw query parameter to the streamUrl if the stream is a live stream with configured dvrSeconds
     */
    fun adaptTo(config: AVVConfig): String = if (isLiveStream(config) && config.dvr.dvrSeconds > -1) {
        streamUrl appendQueryParamToUrl "dw=${if (config.dvr.allowDvr) config.dvr.dvrSeconds else 0}"
    } else streamUrl

    private fun isLiveStream(config: AVVConfig) = config.streamMetaData.streamType == AVVStreamType.LIVE

    private fun urlStringToURI(urlString: String) = URI.create(urlString.trim())
    private infix fun String.appendQueryParamToUrl(query: String): String {
        if (query.isEmpty()) {
            return this
        }

        val uri = urlStringToURI(this)
        // An existing query keeps its raw encoding and gets the new pair after an ampersand; for
        // example a?x=1 becomes a?x=1&dw=60.
        val newQuery = if (uri.rawQuery != null) uri.rawQuery + "&" + query else query
        return Uri.parse(uri.toString()).buildUpon().encodedQuery(newQuery).build().toString()
    }
}
