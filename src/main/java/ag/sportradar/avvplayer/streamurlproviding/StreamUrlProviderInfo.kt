/*
 * Config item holding a provider type, default Base, and its input data map; requestData is
 * declared in the body, so the data class's equals and copy ignore it.
 */
package ag.sportradar.avvplayer.streamurlproviding

import ag.sportradar.avvplayer.config.AVVConfigItem
import ag.sportradar.avvplayer.task.http.AVVPostRequestData
import ag.sportradar.avvplayer.task.http.AVVRequestData

import java.util.HashMap

data class StreamUrlProviderInfo(
        var providerClass: String = AVVStreamUrlProviderType.Base,
        val data: HashMap<String, Any> = HashMap()
) : AVVConfigItem<StreamUrlProviderInfo> {

    var requestData: AVVRequestData = AVVPostRequestData()
}
