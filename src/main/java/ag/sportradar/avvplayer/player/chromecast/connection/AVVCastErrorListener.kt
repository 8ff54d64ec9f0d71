package ag.sportradar.avvplayer.player.chromecast.connection

/**
 * Listener for Chromecast errors.
 * The error code is parsed from the messages the receiver sends over the error channel.
 */
interface AVVCastErrorListener {
    /**
     * Called on each registered listener for every error-channel message.
     */
    fun onCastError(code: Int)
}
