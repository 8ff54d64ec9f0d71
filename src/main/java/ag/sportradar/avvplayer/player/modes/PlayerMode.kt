package ag.sportradar.avvplayer.player.modes

import ag.sportradar.avvplayer.player.states.AVVPlayerState

/**
 * Represents available player modes that is not bound to a specific UI implementation,
 * but can be understood in scope of application logic
 */
enum class PlayerMode : AVVPlayerState {
    /**
     * Both constants build the same message from their name, e.g. "PlayerMode INLINE".
     */
    INLINE {
        override fun message(): String {
            return "PlayerMode $name"
        }
    },

    PRESENTATION {
        override fun message(): String {
            return "PlayerMode $name"
        }
    }
}
