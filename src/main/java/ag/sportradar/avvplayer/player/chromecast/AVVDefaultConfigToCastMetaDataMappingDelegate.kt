/*
 * Default mapping of config to cast metadata: title and image come from the stream metadata, the
 * subtitle from the competition in the content information, and no extra metadata keys are added.
 */
package ag.sportradar.avvplayer.player.chromecast

import ag.sportradar.avvplayer.config.AVVConfig

internal class AVVDefaultConfigToCastMetaDataMappingDelegate : AVVConfigToCastMetaDataMappingDelegate {

    override fun getTitle(config: AVVConfig): String? = config.streamMetaData.title

    override fun getSubTitle(config: AVVConfig): String? = config.contentInformation.competition

    override fun getWebImageUrl(config: AVVConfig): String? = config.streamMetaData.image

    override fun getExtras(config: AVVConfig): Map<String, String> = emptyMap()
}
