/*
 * Contract for a player that can restart at a given position and stream type. When no position is
 * passed, it starts at absolute zero milliseconds.
 */
package ag.sportradar.avvplayer.player.error

import ag.sportradar.avvplayer.player.playbackoptions.PlayPosition
import ag.sportradar.avvplayer.streamurlproviding.AVVStreamUrlProviderResult
import java.util.concurrent.TimeUnit

interface AVVRestorablePlayer {
    fun restorePlayer(playPosition: PlayPosition = PlayPosition.absolute(0L, TimeUnit.MILLISECONDS), streamType: AVVStreamUrlProviderResult.Type)
    fun getRestorePosition(): PlayPosition
}
