package ag.sportradar.avvplayer.player.chromecast

import ag.sportradar.avvplayer.config.AVVConfig

/**
 * Can be used to transform a [AVVConfig] to Chromecast compatible Metadata.
 */
interface AVVConfigToCastMetaDataMappingDelegate {

    /**
     * Should return the MediaMetaData TITLE key value
     */
    fun getTitle(config: AVVConfig): String?

    /**
     * Should return the MediaMetaData SUBTITLE key value
     */
    fun getSubTitle(config: AVVConfig): String?

    /**
     * Should return the MediaMetaData IMAGE url
     */
    fun getWebImageUrl(config: AVVConfig): String?

    /**
     * Should return custom MediaMetaData
     */
    fun getExtras(config: AVVConfig): Map<String, String>
}
