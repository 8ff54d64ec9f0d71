package ag.sportradar.avvplayer.player.mediasession

/**
 * Types of available media session controllers
 */
enum class MediaSessionControllerType {
    /**
     * Stored in AVVMediaSessionPlaybackData.fromType to mark which controller last reported
     * progress.
     */
    EXOPLAYER,
    CHROMECAST
}
