/*
 * Maps the two boolean stream flags onto four playback phases.
 */
package ag.sportradar.avvplayer.player.metadata

enum class StreamStatus {
    PRE, LIVE, RELIVE, POST;

    // region Companion
    companion object {
        fun get(isLive: Boolean, isDelivered: Boolean): StreamStatus {
            return when {
                !isLive && !isDelivered -> PRE
                isLive && !isDelivered -> LIVE
                // The else branch can only be reached with isLive false and isDelivered true,
                // which gives POST.
                isDelivered && isLive -> RELIVE
                else -> POST
            }
        }
    }
    // endregion
}
