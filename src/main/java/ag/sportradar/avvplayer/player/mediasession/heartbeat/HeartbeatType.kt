/*
 * Chooses the start path: DEFAULT requests a ticket first, VALIDATE_ONLY uses the configured
 * ticket.
 */
package ag.sportradar.avvplayer.player.mediasession.heartbeat

enum class HeartbeatType {
    DEFAULT, VALIDATE_ONLY
}
