/*
 * Turns an ad-trigger JSON response into advertisements by reading up to activeSlots entries from
 * trigger.slots and skipping entries that lack an id or url.
 */
package ag.sportradar.avvplayer.player.advertisement

import ag.sportradar.avvplayer.task.parser.AVVParser
import org.json.JSONObject

class AVVAdTriggerParser : AVVParser<List<AVVAdvertisement>> {

  override fun parse(input: String): List<AVVAdvertisement> {
    val ads = mutableListOf<AVVAdvertisement>()

    val rootObject = JSONObject(input)
    // Example: activeSlots 5 with 3 slots reads 3, and a missing or zero activeSlots returns an
    // empty list; without trigger or slots the result is empty whatever activeSlots says.
    var numberOfAds = rootObject.optInt("activeSlots", 0)
    val triggerObject = rootObject.optJSONObject("trigger")
    val slotsArray = triggerObject?.optJSONArray("slots")
    if (slotsArray != null) {
      if (numberOfAds > slotsArray.length()) {
        numberOfAds = slotsArray.length()
      }
      if (numberOfAds <= 0) {
        return ads
      }
      for (i in 0 until numberOfAds) {
        // getJSONObject throws a JSONException if a slot entry is not an object, which ends the
        // whole parse.
        val jsonAd = slotsArray.getJSONObject(i)
        val ad = parseSingleAdvertisement(jsonAd)
        if (ad != null) {
          ads.add(ad)
        }
      }
    }

    return ads
  }

  private fun parseSingleAdvertisement(json: JSONObject?): AVVAdvertisement? {
    if (json == null) {
      return null
    }
    var advertisement: AVVAdvertisement? = null
    if (json.has("id") && json.has("url")) {
      val id = json.optString("id")
      val url = json.optString("url")
      val builder = AVVAdvertisement.Builder(id, url)
      // time and loop are optional, so missing keys keep the builder defaults of 0 and false.
      if (json.has("time")) {
        val time = json.optInt("time")
        builder.time(time)
      }
      if (json.has("loop")) {
        val loop = json.optBoolean("loop")
        builder.loop(loop)
      }
      advertisement = builder.build()
    }
    return advertisement
  }
}
