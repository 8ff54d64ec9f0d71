/*
 * Maps a player config to the metadata shown for a cast session. The title and image come from the
 * stream metadata, and the subtitle comes from the content's competition. No extra key-value pairs
 * are sent.
 */
package cyvovio.wrc.ui.chromecast

import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.player.chromecast.AVVConfigToCastMetaDataMappingDelegate

class VideoConfigToCastMetaDataMapping : AVVConfigToCastMetaDataMappingDelegate {

    override fun getTitle(config: AVVConfig): String {
        // return title for config
        return config.streamMetaData.title
    }

    override fun getSubTitle(config: AVVConfig): String {
        // return subtitle for config
        return config.contentInformation.competition
    }

    override fun getWebImageUrl(config: AVVConfig): String {
        //return web image url for config
        return config.streamMetaData.image
    }

    override fun getExtras(config: AVVConfig): Map<String, String> {
        return mapOf()
    }
}
