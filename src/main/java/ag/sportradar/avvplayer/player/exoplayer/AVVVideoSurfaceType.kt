package ag.sportradar.avvplayer.player.exoplayer

/**
 * [ExoPlayer] can render video to various output surfaces, by default [SimpleExoPlayer]
 * renders video on a [SurfaceView], but [TextureView] can also be used instead.
 * The caller should be able to choose a preferred video surface type.
 * */
public enum class AVVVideoSurfaceType {
    /**
     * Use native Android [SurfaceView]
     * */
    SURFACE_VIEW,

    /**
     * Use native Android [TextureView]
     * */
    TEXTURE_VIEW,

    /**
     * Use the MONO360 view
     * */
    MONO360_VIEW
}
