/*
 * Holds a parsed heartbeat reply: success() compares status to "success" ignoring case, and
 * token() returns the data field, which the manager uses as its ticket.
 */
package ag.sportradar.avvplayer.player.mediasession.heartbeat

data class AVVHeartbeatResponse(
    val status: String,
    val message: String,
    val data: String,
    val code: Int,
) {
    fun success(): Boolean = status.equals("success", true)

    fun token(): String = data

    override fun toString(): String =
        (
            "HeartbeatResponse: \n" +
                "status: $status\n" +
                "message: $message\n" +
                "data: $data\n" +
                "code: $code\n"
            )
}
