/*
 * Builds AVVStreamMetaData from a JSON object through the Builder. Missing text fields become
 * empty strings through optString. The isLive and isDelivered flags are applied only when their
 * keys exist, so otherwise the builder's LIVE defaults hold.
 */
package ag.sportradar.avvplayer.player.metadata

import ag.sportradar.avvplayer.player.mediasession.AVVStreamType

import org.json.JSONObject

class AVVStreamMetaDataConfigParser {

    // region AVVStreamMetaDataConfigParser

    fun parse(rootJson: JSONObject): AVVStreamMetaData {
        // A missing isLivestream reads as false, which gives VOD.
        val type = if (rootJson.optBoolean("isLivestream")) AVVStreamType.LIVE
        else AVVStreamType.VOD

        return AVVStreamMetaData.Builder(type)
                .apply {
                    title(rootJson.optString("title"))
                    image(rootJson.optString("image"))
                    backgroundImage(rootJson.optString("backgroundImage"))
                    // The date is always set; an absent key gives an empty string that fails to
                    // parse, leaving dateTime null.
                    date(rootJson.optString("date"))

                    if (rootJson.has("isLive")) {
                        isLive(rootJson.optBoolean("isLive"))
                    }

                    if (rootJson.has("isDelivered")) {
                        isDelivered(rootJson.optBoolean("isDelivered"))
                    }

                    if (rootJson.has("distributionType")) {
                        val rawDistributionType = rootJson.optString("distributionType")
                        // An unrecognised value is ignored, so distributionType stays equal to the
                        // stream type.
                        AVVStreamType.fromString(rawDistributionType)?.let {
                            distributionType(it)
                        }
                    }

                    // A status request is always created, even when pathToIsLive is absent and the
                    // path is empty.
                    streamStatusRequest(rootJson.optString("pathToIsLive"))
                }.build()

    }

    // endregion
}
