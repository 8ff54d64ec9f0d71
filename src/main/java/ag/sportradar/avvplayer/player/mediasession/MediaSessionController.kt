package ag.sportradar.avvplayer.player.mediasession

/**
 * Defines required properties and methods for
 * a media session to be used for exoplayer or chromecast
 */
interface MediaSessionController : MediaControllable, ActivityLifeCycleCallbacks {
    /**
     * Returns listener which passes events for controller
     */
    val mediaSessionControllerListener: MediaSessionControllerListener

    /**
     * Type of the controller
     * @see MediaSessionControllerType
     */
    val type: MediaSessionControllerType

    /**
     * Flag to identify if current controller is already prepared.
     */
    val isPrepared: Boolean

    /**
     * Flag to identify if current controller is in active state
     */
    var isActive: Boolean

    /**
     * Function to prepare controller, like [ExoPlayer] or [CastPlayer]
     */
    fun prepare(listener: MediaSessionControllerPreparedListener)

    /**
     * Function to release controller
     */
    fun release()
}
