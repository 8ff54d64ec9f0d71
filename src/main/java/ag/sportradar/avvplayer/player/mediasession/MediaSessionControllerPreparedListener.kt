package ag.sportradar.avvplayer.player.mediasession

/**
 * Declared as a fun interface, so a lambda can be passed to prepare().
 */
fun interface MediaSessionControllerPreparedListener {
    /**
     * Triggered when the controller has been prepared
     */
    fun onMediaSessionControllerPrepared(controller: MediaSessionController)
}
