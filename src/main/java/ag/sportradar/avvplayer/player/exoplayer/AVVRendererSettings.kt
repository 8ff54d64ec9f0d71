package ag.sportradar.avvplayer.player.exoplayer

/**
 * This object defines the flags that control renderer settings in the [ExoPlayer].
 * */
open class AVVRendererSettings {

    /**
     * Forces the use of the asynchronous threading workaround for synchronizing queueing on the codec.
     */
    open val asyncQueueingSynchronizationEnabled = false

    /**
     * Enables feature to asynchronously queue input buffers on the codec.
     *
     * When the experimental feature is enabled, input buffer queueing is offloaded to a different
     * thread. This may lead to better performance due to multi-threading and lock free queue are
     * used for passing tasks.
     *
     * Note: Enabling this feature requires Android API level 23 or above.
     */
    open val asynchronousBufferQueueingEnabled = false

    /**
     * Enables synchronizing codec interactions with asynchronous buffer queueing.
     */
    open val synchronizeCodecInteractionsWithQueueingEnabled = false

    /**
     * Controls whether extension renderers are used.
     */
    open val useExtensionRenderer = false

    /**
     * Controls whether extension renderers are preferred over the platform ones.
     *
     * Note: This option only takes effect when [useExtensionRenderer] is enabled.
     */
    open val preferExtensionRenderer = false
}
