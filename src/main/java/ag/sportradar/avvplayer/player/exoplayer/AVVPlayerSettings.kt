package ag.sportradar.avvplayer.player.exoplayer

/**
 * Exoplayer specific settings the caller configures when creating the [AVVExoplayerHolder] instance.
 * */
public open class AVVPlayerSettings {

    /**
     * [AVVBufferSettings] [ExoPlayer] specific buffer settings configuration.
     * Corresponds to `DefaultLoadControl.Builder` in ExoPlayer
     * */
    public val bufferSettings: AVVBufferSettings = AVVBufferSettings()

    /**
     * [AVVRendererSettings] [ExoPlayer] specific renderer settings configuration.
     * Corresponds to `DefaultRenderersFactory` in ExoPlayer
     * */
    public val rendererSettings: AVVRendererSettings = AVVRendererSettings()

    /**
     * [AVVVideoSurfaceType] preferred video surface type.
     * This should be set when creating the player instance, as it cannot be changed during playback.
     * */
    public open val preferredSurfaceType: AVVVideoSurfaceType = AVVVideoSurfaceType.SURFACE_VIEW

    /**
     * Whether a video debug info overlay should be shown.
     * @value Default value is false.
     * */
    public open val showVideoDebugInfo: Boolean = false
}
