/*
 * Turns a JSON configuration string into an AVVConfig by reading one root JSONObject and handing
 * it, or a sub-object of it, to a helper parser for each part of the config. parse is the only
 * entry point: it sets the stream type and video id on the AVVConfig.Builder, then fills one
 * builder setter per helper result and builds once at the end. The private helpers share no state.
 * Each reads only the keys in the companion object and leaves builder defaults in place when a key
 * is absent. The result is a fully populated config, or an exception from org.json when the input
 * or a required key is malformed.
 */
package ag.sportradar.avvplayer.config

import ag.sportradar.avvplayer.player.advertisement.AVVAdvertisement
import ag.sportradar.avvplayer.player.advertisement.AVVAdvertisementConfiguration
import ag.sportradar.avvplayer.player.analytics.AVVAnalyticsParser
import ag.sportradar.avvplayer.player.chromecast.Casting
import ag.sportradar.avvplayer.player.chromecast.Chromecast
import ag.sportradar.avvplayer.player.controls.DVR
import ag.sportradar.avvplayer.player.controls.TimeSkip
import ag.sportradar.avvplayer.player.customMessage.CustomUserMessageParser
import ag.sportradar.avvplayer.player.drm.AVVDrmConfigParser
import ag.sportradar.avvplayer.player.endscreen.AVVEndscreenConfigParser
import ag.sportradar.avvplayer.player.feature.AVVFeatureConfig
import ag.sportradar.avvplayer.player.feature.AVVFeatureType
import ag.sportradar.avvplayer.player.mediasession.AVVStreamType
import ag.sportradar.avvplayer.player.mediasession.heartbeat.AVVHeartbeatConfigParser
import ag.sportradar.avvplayer.player.metadata.AVVContentInfo
import ag.sportradar.avvplayer.player.metadata.AVVStreamMetaDataConfigParser
import ag.sportradar.avvplayer.player.playbackoptions.AVVPlaybackOptionsConfigParser
import ag.sportradar.avvplayer.player.skin.Skin
import ag.sportradar.avvplayer.player.tracks.captions.CaptionsParser
import ag.sportradar.avvplayer.player.tracks.quality.AVVQualityParser
import ag.sportradar.avvplayer.player.watermark.AVVWatermarkConfigParser
import ag.sportradar.avvplayer.streamurlproviding.StreamUrlProviderInfo
import ag.sportradar.avvplayer.task.parser.AVVParser
import ag.sportradar.avvplayer.util.AVVLog
import ag.sportradar.avvplayer.util.ifNotEmpty

import java.util.concurrent.TimeUnit

import org.json.JSONObject

/**
 * Stateless apart from the constants, so one instance can parse any number of configs.
 */
internal class AVVConfigParser : AVVParser<AVVConfig> {

  /**
   * Malformed JSON makes the JSONObject constructor throw before anything is built. The same
   * applies to a provider object without a providerClass key, or an ad list that is not an array,
   * which propagate out of this method.
   */
  override fun parse(input: String): AVVConfig {
    val json = JSONObject(input)

    // A missing live flag is only logged. optBoolean then returns false, so such a config is
    // treated as VOD rather than rejected.
    if (!json.has(STREAM_TYPE_ID)) AVVLog.e("AVVConfig", "isLiveStream not defined in Config")
    val streamType = if (json.optBoolean(STREAM_TYPE_ID)) AVVStreamType.LIVE else AVVStreamType.VOD

    // A missing or non-numeric video id becomes 0 through optInt. Analytics receives the array or
    // null, and captions receives the object or null, so those parsers must accept null. Every
    // other sub-parser receives the whole root object.
    return AVVConfig
      .Builder(json.optInt(VIDEO_ID), streamType)
      .streamUrlProvider(parseStreamUrlProviderInfo(json))
      .skin(parseSkin(json))
      .streamMetaData(AVVStreamMetaDataConfigParser().parse(json))
      .timeSkip(parseTimeSkip(json))
      .dvr(parseDvr(json))
      .metaInfo(parseMetaInformation(json))
      .casting(parseCasting(json))
      .heartbeat(AVVHeartbeatConfigParser().parse(json))
      .quality(AVVQualityParser().parseQuality(json))
      .advertisement(parseAdvertisementConfiguration(json))
      .drm(AVVDrmConfigParser().parse(json))
      .analytics(AVVAnalyticsParser().parse(json.optJSONArray(ANALYTICS)))
      .features(parseFeatures(json))
      .endScreen(AVVEndscreenConfigParser().parse(json))
      .customUserMessages(CustomUserMessageParser().parse(json))
      .captions(CaptionsParser().parse(json.optJSONObject(CAPTIONS)))
      .watermark(AVVWatermarkConfigParser().parse(json))
      .playbackOptions(AVVPlaybackOptionsConfigParser().parse(json))
      .build()
  }

  /**
   * Picks which stream URL provider to use and its arguments. An explicit provider object wins,
   * and the top-level stream URL is then ignored. Without one, the "Base" provider gets a single
   * streamUrl entry. For example, {"streamUrl":"u"} yields ("Base", {streamUrl="u"}), and {}
   * yields ("Base", {streamUrl=""}) because optString falls back to an empty string.
   */
  private fun parseStreamUrlProviderInfo(rootJson: JSONObject): StreamUrlProviderInfo {
    val defaultStreamUrl = rootJson.optString(STREAM_URL)
    val streamUrlProviderInfoJson = rootJson.optJSONObject(STREAM_URL_PROVIDER_INFO)

    val providerClass: String
    var data: HashMap<String, Any>

    if (streamUrlProviderInfoJson != null) {
      // getString throws when the provider object lacks providerClass, so a provider block without
      // a class name fails the whole parse.
      providerClass = streamUrlProviderInfoJson.getString(STREAM_URL_PROVIDER_KEY)
      // A missing or non-object data entry becomes an empty map rather than null.
      val payload = streamUrlProviderInfoJson.optJSONObject(DATA) ?: JSONObject()
      data = HashMap(toMap(payload))
    } else {
      providerClass = STREAM_URL_PROVIDER_BASE

      data = hashMapOf<String, Any>()
      data[STREAM_URL] = defaultStreamUrl
    }

    return StreamUrlProviderInfo(providerClass, data)
  }

  /**
   * Copies only the top level. Nested objects and arrays stay as org.json JSONObject/JSONArray
   * values, and JSON null stays as JSONObject.NULL rather than Kotlin null.
   */
  private fun toMap(jsonObject: JSONObject): Map<String, Any> {
    val map = HashMap<String, Any>()
    val keys = jsonObject.keys()
    while (keys.hasNext()) {
      val key = keys.next()
      val value = jsonObject.get(key)
      map[key] = value
    }
    return map
  }

  /**
   * Theme is 0 when either the skin object or its theme key is missing. Colours are applied only
   * when a colors object exists.
   */
  private fun parseSkin(rootJson: JSONObject): Skin {
    val skinObject = rootJson.optJSONObject(SKIN)
    val theme = skinObject?.optInt(THEME, 0) ?: 0
    val colors = skinObject?.optJSONObject(SKIN_COLORS)

    val builder = Skin.Builder(theme)
    if (colors != null) {
      // Each colour reaches the builder only when optString gives a non-empty string after the
      // ifNotEmpty filter. Absent keys therefore keep the builder's own default instead of being
      // overwritten with an empty value.
      colors.optString(SKIN_COLOR_BACKGROUND).ifNotEmpty()?.let { builder.background(it) }
      colors.optString(SKIN_COLOR_ICON_BUTTON_PRIMARY).ifNotEmpty()?.let { builder.iconButtonPrimary(it) }
      colors.optString(SKIN_COLOR_ICON_BUTTON_HOVER).ifNotEmpty()?.let { builder.iconButtonHover(it) }
      colors.optString(SKIN_COLOR_LABEL).ifNotEmpty()?.let { builder.label(it) }
      colors.optString(SKIN_COLOR_LABEL_ACTIVE).ifNotEmpty()?.let { builder.labelActive(it) }
      colors.optString(SKIN_COLOR_TOGGLE_BUTTON_PRIMARY).ifNotEmpty()?.let { builder.toggleButtonPrimary(it) }
      colors.optString(SKIN_COLOR_TOGGLE_BUTTON_ACTIVE).ifNotEmpty()?.let { builder.toggleButtonActive(it) }
      colors.optString(SKIN_COLOR_TOGGLE_BUTTON_TEXT).ifNotEmpty()?.let { builder.toggleButtonText(it) }
      colors.optString(SKIN_COLOR_TOGGLE_BUTTON_TEXT_ACTIVE).ifNotEmpty()?.let { builder.toggleButtonTextActive(it) }
      colors.optString(SKIN_COLOR_SLIDER).ifNotEmpty()?.let { builder.slider(it) }
      colors.optString(SKIN_COLOR_SLIDER_SEEKBAR_BUFFER).ifNotEmpty()?.let { builder.sliderSeekBarBuffer(it) }
      colors.optString(SKIN_COLOR_SLIDER_BACKGROUND).ifNotEmpty()?.let { builder.sliderBackground(it) }
    }
    return builder.build()
  }

  /**
   * Each flag is set only when its key exists, so absent keys keep the TimeSkip.Builder defaults.
   * A present but non-numeric seekButtonSeconds becomes 0 through optInt.
   */
  private fun parseTimeSkip(rootJson: JSONObject): TimeSkip {
    val builder = TimeSkip.Builder()

    if (rootJson.has(SEEK_BUTTON_SECONDS)) builder.seekButtonSeconds(rootJson.optInt(SEEK_BUTTON_SECONDS))
    if (rootJson.has(ENABLE_SEEK_BEHIND)) builder.enableSeekBehind(rootJson.optBoolean(ENABLE_SEEK_BEHIND))
    if (rootJson.has(ENABLE_SEEK_FORWARD)) builder.enableSeekForward(rootJson.optBoolean(ENABLE_SEEK_FORWARD))
    if (rootJson.has(ENABLE_PROGRESS_BAR)) builder.enableProgressbar(rootJson.optBoolean(ENABLE_PROGRESS_BAR))
    if (rootJson.has(ENABLE_TIME_LABELS)) builder.enableTimeLabels(rootJson.optBoolean(ENABLE_TIME_LABELS))

    // Falls back to a hide delay of 5 seconds
    builder.controlBarHideDelay(rootJson.optInt(CONTROL_BAR_HIDE_DELAY, 5).toLong(), TimeUnit.SECONDS)

    return builder.build()
  }

  /**
   * allowDvr is only called when the key is present, otherwise DVR.Builder keeps its default.
   */
  private fun parseDvr(rootJson: JSONObject): DVR {
    val builder = DVR.Builder()

    if (rootJson.has(ALLOW_DVR)) builder.allowDvr(rootJson.optBoolean(ALLOW_DVR))

    return builder.build()
  }

  /**
   * A Chromecast object always exists on the result. A missing casting or chromecast object falls
   * back to an unconfigured Chromecast.Builder().build().
   */
  private fun parseCasting(rootJson: JSONObject): Casting {
    val casting = rootJson.optJSONObject(CASTING_CONFIG_KEY)

    val chromecast = casting?.optJSONObject(CHROMECAST_CONFIG_KEY)?.let { parseChromecast(it) }
    val resultingChromecast = chromecast ?: Chromecast.Builder().build()

    return Casting(resultingChromecast)
  }

  /**
   * Flags follow the same has-guard rule as elsewhere, and an empty or missing credentials URL
   * leaves the builder untouched.
   */
  private fun parseChromecast(chromecast: JSONObject): Chromecast {
    val builder = Chromecast.Builder()

    if (chromecast.has(CHROMECAST_ENABLED_KEY)) builder.enabled(chromecast.optBoolean(CHROMECAST_ENABLED_KEY))
    if (chromecast.has(CHROMECAST_FORCE_MEDIA_URL)) builder.forceMediaUrl(chromecast.optBoolean(CHROMECAST_FORCE_MEDIA_URL))

    val credentialsUrl = chromecast.optString(CHROMECAST_CREDENTIALS_URL_KEY)
    credentialsUrl.ifNotEmpty()?.let { builder.credentialsUrl(it) }

    return builder.build()
  }

  /**
   * When metaInformation is absent every line short-circuits and nothing is set. When it is
   * present, optString returns an empty string rather than null for missing keys. Every field is
   * therefore passed to the builder, with "" for keys the object lacks. Note the keys "liga" and
   * "mediatyp" for league and media type.
   */
  private fun parseMetaInformation(rootJson: JSONObject): AVVContentInfo {
    val builder = AVVContentInfo.Builder()

    rootJson.optJSONObject(META_INFORMATION)?.optString(SPORT)?.let { builder.sports(it) }
    rootJson.optJSONObject(META_INFORMATION)?.optString(ORGANISATION)?.let { builder.organisation(it) }
    rootJson.optJSONObject(META_INFORMATION)?.optString(LEAGUE)?.let { builder.league(it) }
    rootJson.optJSONObject(META_INFORMATION)?.optString(COMPETITION)?.let { builder.competition(it) }
    rootJson.optJSONObject(META_INFORMATION)?.optString(SEASON)?.let { builder.season(it) }
    rootJson.optJSONObject(META_INFORMATION)?.optString(POOL)?.let { builder.pool(it) }
    rootJson.optJSONObject(META_INFORMATION)?.optString(ROUND)?.let { builder.round(it) }
    rootJson.optJSONObject(META_INFORMATION)?.optString(COURT)?.let { builder.court(it) }
    rootJson.optJSONObject(META_INFORMATION)?.optString(GENDER)?.let { builder.gender(it) }
    rootJson.optJSONObject(META_INFORMATION)?.optString(STAGE)?.let { builder.stage(it) }
    rootJson.optJSONObject(META_INFORMATION)?.optString(DIVISION)?.let { builder.division(it) }
    rootJson.optJSONObject(META_INFORMATION)?.optString(MEDIA_TYPE)?.let { builder.mediaType(it) }
    rootJson.optJSONObject(META_INFORMATION)?.optString(COMMENTATOR)?.let { builder.commentator(it) }
    rootJson.optJSONObject(META_INFORMATION)?.optString(TEAM_A)?.let { builder.teamA(it) }
    rootJson.optJSONObject(META_INFORMATION)?.optString(TEAM_B)?.let { builder.teamB(it) }

    return builder.build()
  }

  /**
   * Reads the ad block into default and premium lists of pre-, mid- and post-rolls. A missing
   * advertisement object yields the builder's defaults.
   */
  private fun parseAdvertisementConfiguration(rootJson: JSONObject): AVVAdvertisementConfiguration {
    val advertisementObject = rootJson.optJSONObject(ADVERTISEMENTS)

    val builder = AVVAdvertisementConfiguration.Builder()
    if (advertisementObject != null) {
      if (advertisementObject.has(ENABLED)) builder.enabled(advertisementObject.optBoolean(ENABLED))
      if (advertisementObject.has(CLIENT)) builder.client(advertisementObject.optString(CLIENT))
      if (advertisementObject.has(AD_TRIGGER_URL)) builder.adTriggerUrl(advertisementObject.optString(AD_TRIGGER_URL))

      // getJSONArray throws when the key exists but holds something other than an array. Entries
      // are added in array order.
      if (advertisementObject.has(PREROLLS)) {
        val prerolls = advertisementObject.getJSONArray(PREROLLS)
        val prerollsSize = prerolls.length()
        if (prerollsSize > 0) {
          for (i in 0 until prerollsSize) {
            // A non-object entry gives null here, and parseSingleAdvertisement then drops it. One
            // bad entry skips only itself.
            val adObject = prerolls.optJSONObject(i)
            val ad = parseSingleAdvertisement(adObject)
            if (ad != null) builder.addDefaultPreRoll(ad)
          }
        }
      }

      // Mid-rolls are read from the "invideos" key.
      if (advertisementObject.has(MIDROLLS)) {
        val midRolls = advertisementObject.getJSONArray(MIDROLLS)
        val midrollsSize = midRolls.length()
        if (midrollsSize > 0) {
          for (i in 0 until midrollsSize) {
            val adObject = midRolls.optJSONObject(i)
            val ad = parseSingleAdvertisement(adObject)
            if (ad != null) builder.addDefaultMidRoll(ad)
          }
        }
      }

      if (advertisementObject.has(POSTROLLS)) {
        val postrolls = advertisementObject.getJSONArray(POSTROLLS)
        val postrollsSize = postrolls.length()
        if (postrollsSize > 0) {
          for (i in 0 until postrollsSize) {
            val adObject = postrolls.optJSONObject(i)
            val ad = parseSingleAdvertisement(adObject)
            if (ad != null) builder.addDefaultPostRoll(ad)
          }
        }
      }

      // A premium value that is not an object is skipped without error. Inside it the same three
      // list keys as the default lists are read, each with the same throw-on-non-array rule.
      if (advertisementObject.has(PREMIUM_ADS)) {
        val premiumAdObject = advertisementObject.optJSONObject(PREMIUM_ADS)
        if (premiumAdObject != null) {

          if (premiumAdObject.has(PREROLLS)) {
            val prerolls = premiumAdObject.getJSONArray(PREROLLS)
            val prerollsSize = prerolls.length()
            if (prerollsSize > 0) {
              for (i in 0 until prerollsSize) {
                val adObject = prerolls.optJSONObject(i)
                val ad = parseSingleAdvertisement(adObject)
                if (ad != null) builder.addPremiumPreRoll(ad)
              }
            }
          }

          if (premiumAdObject.has(MIDROLLS)) {
            val midRolls = premiumAdObject.getJSONArray(MIDROLLS)
            val midrollsSize = midRolls.length()
            if (midrollsSize > 0) {
              for (i in 0 until midrollsSize) {
                val adObject = midRolls.optJSONObject(i)
                val ad = parseSingleAdvertisement(adObject)
                if (ad != null) builder.addPremiumMidRoll(ad)
              }
            }
          }

          if (premiumAdObject.has(POSTROLLS)) {
            val postrolls = premiumAdObject.getJSONArray(POSTROLLS)
            val postrollsSize = postrolls.length()
            if (postrollsSize > 0) {
              for (i in 0 until postrollsSize) {
                val adObject = postrolls.optJSONObject(i)
                val ad = parseSingleAdvertisement(adObject)
                if (ad != null) builder.addPremiumPostRoll(ad)
              }
            }
          }
        }
      }
    }

    return builder.build()
  }

  /**
   * Returns null unless the object has both id and url. For example, {"id":"a"} is dropped, while
   * {"id":"a","url":"b","time":10} gives an ad with time 10 and the builder's default loop.
   */
  private fun parseSingleAdvertisement(adObject: JSONObject?): AVVAdvertisement? {
    if (adObject == null) return null

    var advertisement: AVVAdvertisement? = null
    if (adObject.has(AD_ID) && adObject.has(AD_URL)) {
      val builder = AVVAdvertisement
        .Builder(
          adObject.optString(AD_ID),
          adObject.optString(AD_URL)
        )
      if (adObject.has(AD_TIME)) builder.time(adObject.optInt(AD_TIME))
      if (adObject.has(AD_LOOP)) builder.loop(adObject.optBoolean(AD_LOOP))

      advertisement = builder.build()
    }
    return advertisement
  }

  /**
   * A present premiumUrl is set even when it is empty. Every entry of premiumFeatures is passed
   * through AVVFeatureType.fromString and added in array order. An absent array adds no features.
   */
  private fun parseFeatures(rootJson: JSONObject): AVVFeatureConfig {
    val featureArray = rootJson.optJSONArray(PREMIUM_FEATURES)

    val builder = AVVFeatureConfig.Builder()
    if (rootJson.has(PREMIUM_URL)) {
      val premiumUrl = rootJson.optString(PREMIUM_URL)
      builder.url(premiumUrl)
    }

    if (featureArray != null) {
      val size = featureArray.length()
      for (i in 0 until size) {
        val valueFromJsonArray = featureArray.getString(i)
        val feature = AVVFeatureType.fromString(valueFromJsonArray)
        builder.addFeature(feature)
      }
    }
    return builder.build()
  }

  /**
   * JSON key names read by the helpers above. "enabled" serves both the ad block and the
   * chromecast object, and the roll keys are reused inside the premium object, since each lookup
   * is relative to its own JSONObject.
   */
  companion object {
    private const val VIDEO_ID: String = "videoid"
    private const val STREAM_URL = "streamUrl"
    private const val STREAM_TYPE_ID: String = "isLivestream"
    private const val STREAM_URL_PROVIDER_INFO: String = "streamUrlProviderInfo"
    private const val STREAM_URL_PROVIDER_KEY: String = "providerClass"
    private const val DATA: String = "data"
    private const val STREAM_URL_PROVIDER_BASE: String = "Base"
    private const val SKIN = "skin"
    private const val THEME = "theme"
    private const val SKIN_COLORS = "colors"
    private const val SKIN_COLOR_BACKGROUND = "background"
    private const val SKIN_COLOR_ICON_BUTTON_PRIMARY = "icon-button-primary"
    private const val SKIN_COLOR_ICON_BUTTON_HOVER = "icon-button-hover"
    private const val SKIN_COLOR_LABEL = "label"
    private const val SKIN_COLOR_LABEL_ACTIVE = "label-active"
    private const val SKIN_COLOR_TOGGLE_BUTTON_PRIMARY = "toggle-button-primary"
    private const val SKIN_COLOR_TOGGLE_BUTTON_ACTIVE = "toggle-button-active"
    private const val SKIN_COLOR_TOGGLE_BUTTON_TEXT = "toggle-button-text"
    private const val SKIN_COLOR_TOGGLE_BUTTON_TEXT_ACTIVE = "toggle-button-text-active"
    private const val SKIN_COLOR_SLIDER = "slider"
    private const val SKIN_COLOR_SLIDER_SEEKBAR_BUFFER = "slider-seekbar-buffer"
    private const val SKIN_COLOR_SLIDER_BACKGROUND = "slider-background"
    private const val SEEK_BUTTON_SECONDS = "seekButtonSeconds"
    private const val ENABLE_SEEK_BEHIND = "enableSeekBehind"
    private const val ENABLE_SEEK_FORWARD = "enableSeekForward"
    private const val ENABLE_PROGRESS_BAR = "enableProgressBar"
    private const val ENABLE_TIME_LABELS = "enableTime"
    private const val ALLOW_DVR = "allowDVR"
    private const val META_INFORMATION = "metaInformation"
    private const val SPORT = "sports"
    private const val ORGANISATION = "organisation"
    private const val LEAGUE = "liga"
    private const val COMPETITION = "competition"
    private const val SEASON = "season"
    private const val POOL = "pool"
    private const val ROUND = "round"
    private const val COURT = "court"
    private const val GENDER = "gender"
    private const val STAGE = "stage"
    private const val DIVISION = "division"
    private const val MEDIA_TYPE = "mediatyp"
    private const val TEAM_A = "teamA"
    private const val TEAM_B = "teamB"
    private const val COMMENTATOR = "commentator"
    private const val CONTROL_BAR_HIDE_DELAY = "controlBarHideDelay"
    private const val ADVERTISEMENTS = "advertisement"
    private const val ENABLED = "enabled"
    private const val PREROLLS = "prerolls"
    private const val MIDROLLS = "invideos"
    private const val POSTROLLS = "postrolls"
    private const val AD_ID = "id"
    private const val AD_URL = "url"
    private const val AD_TIME = "time"
    private const val AD_LOOP = "loop"
    private const val CLIENT = "client"
    private const val AD_TRIGGER_URL = "adTriggerUrl"
    private const val PREMIUM_ADS = "premium"
    private const val ANALYTICS = "analytics"
    private const val PREMIUM_FEATURES = "premiumFeatures"
    private const val PREMIUM_URL = "premiumUrl"
    private const val CASTING_CONFIG_KEY = "casting"
    private const val CHROMECAST_CONFIG_KEY = "chromecast"
    private const val CHROMECAST_ENABLED_KEY = "enabled"
    private const val CHROMECAST_FORCE_MEDIA_URL = "forceMediaUrl"
    private const val CHROMECAST_CREDENTIALS_URL_KEY = "credentialsUrl"
    private const val CAPTIONS = "captions"
  }
}
