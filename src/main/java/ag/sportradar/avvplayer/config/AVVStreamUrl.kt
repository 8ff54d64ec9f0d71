/*
 * Builds a config straight from a known media id, stream type and stream URL, emitting it at once
 * without any network request.
 */
package ag.sportradar.avvplayer.config

import ag.sportradar.avvplayer.player.mediasession.AVVStreamType
import io.reactivex.Single

class AVVStreamUrl(
    val mediaId: Int,
    val streamUrl: String,
    val streamType : AVVStreamType
) : AVVPlayerConfigConvertible {

    override fun asPlayerConfig(): Single<AVVConfig> {
        return Single.create { it.onSuccess(AVVConfig.Builder(mediaId, streamType).streamUrl(streamUrl).build()) }
    }
}
