/*
 * Remembers the stream type to restore with, Main until setStreamType changes it. restore() asks
 * the wrapped player for its restore position and restarts it there with that type.
 */
package ag.sportradar.avvplayer.player.error

import ag.sportradar.avvplayer.streamurlproviding.AVVStreamUrlProviderResult

class AVVRestorePlayer(private val restoreable: AVVRestorablePlayer) {

    private var streamType: AVVStreamUrlProviderResult.Type = AVVStreamUrlProviderResult.Type.Main

    fun getStreamType() = streamType

    fun setStreamType(streamType: AVVStreamUrlProviderResult.Type) {
        this.streamType = streamType
    }

    fun restore() {
        restoreable.restorePlayer(playPosition = restoreable.getRestorePosition(), streamType = this.streamType)
    }

}
