package ag.sportradar.avvplayer.config

import java.io.Serializable

/**
 * use this to tag the config settings
 * */
interface AVVConfigItem<T> : Serializable {
}
