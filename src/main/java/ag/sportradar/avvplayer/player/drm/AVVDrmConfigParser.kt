/*
 * Reads the "drmData" object of a config JSON into AVVDrmData, taking the enabled flag, the
 * provider and a licence URL each for Widevine and PlayReady from "licenseType"; without "drmData"
 * the builder defaults are returned.
 */
package ag.sportradar.avvplayer.player.drm

import org.json.JSONObject

class AVVDrmConfigParser {


    fun parse(rootJson: JSONObject): AVVDrmData {
        val builder = AVVDrmData.Builder()

        rootJson.optJSONObject("drmData")?.let {

            // The flag is copied only when present; otherwise the builder's default of disabled
            // stays.
            if (it.has("enabled")) {
                builder.enabled(it.optBoolean("enabled"))
            }
            // optString yields an empty string when "provider" is missing, and that still replaces
            // the builder default.
            val provider = it.optString("provider")
            builder.provider(provider)

            val widewineLicApiUrl = parseDrmLicence(getLicenceObject(it, "widevine"))
            val playReadyApiUrl = parseDrmLicence(getLicenceObject(it, "playready"))

            if (widewineLicApiUrl != null)
                builder.addLicence(DrmType.WIDEWINE, widewineLicApiUrl)

            if (playReadyApiUrl != null)
                builder.addLicence(DrmType.PLAYREADY, playReadyApiUrl)

        }

        return builder.build()
    }

    private fun getLicenceObject(drmJson: JSONObject, key: String): JSONObject? {
        return drmJson.optJSONObject("licenseType")?.optJSONObject(key)
    }

    private fun parseDrmLicence(licenceJson: JSONObject?): String? {
        return if (licenceJson == null) {
            null
        } else {
            licenceJson.optString("licenseAcquisitionUrl")
        }
    }


}
