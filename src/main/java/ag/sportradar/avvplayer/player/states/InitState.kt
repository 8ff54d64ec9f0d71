package ag.sportradar.avvplayer.player.states

/**
 * Enum with all init steps.
 */
enum class InitState : AVVPlayerState {

    /**
     * Readiness state.
     */
    READY_TO_INITIALIZE {
        // Each message is the prefix plus the constant name, for example "InitState:
        // CONFIG_LOADED".
        override fun message() = "InitState: $name"
    },

    /**
     * Loading config.
     */
    LOADING_CONFIG {
        override fun message() = "InitState: $name"
    },

    /**
     * Loaded config.
     */
    CONFIG_LOADED {
        override fun message() = "InitState: $name"
    },

    /**
     * Stream url provided.
     */
    STREAM_URL_PROVIDED {
        override fun message() = "InitState: $name"
    },

    /**
     * Config prepared.
     */
    CONFIG_PREPARED {
        override fun message() = "InitState: $name"
    },

    /**
     * Player destroyed.
     */
    PLAYER_DESTROYED {
        override fun message() = "InitState: $name"
    }
}
