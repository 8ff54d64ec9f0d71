/*
 * Called for each message the receiver sends on the heartbeat channel.
 */
package ag.sportradar.avvplayer.player.chromecast.connection

interface AVVCastHeartbeatListener {
    fun onCastHeartbeatInvalid()
}
