/*
 * Lists the lifecycle states of a media session as AVVPlayerState values. Each constant's message
 * puts a fixed tag before its name, so PREPARED gives "MediaSessionState: PREPARED".
 */
package ag.sportradar.avvplayer.player.mediasession

import ag.sportradar.avvplayer.player.states.AVVPlayerState

/**
 * States for AVVMediaSession
 */
enum class MediaSessionState : AVVPlayerState {
    /**
     * Declaration order sets each constant's ordinal, so reordering them changes compareTo results
     * and any stored ordinals.
     */
    CREATING {
        override fun message(): String {
            return "MediaSessionState: $name"
        }
    },
    SWITCHING_TO_CAST {
        override fun message(): String {
            return "MediaSessionState: $name"
        }
    },
    SWITCHING_TO_LOCAL {
        override fun message(): String {
            return "MediaSessionState: $name"
        }
    },
    INITIALIZED {
        override fun message(): String {
            return "MediaSessionState: $name"
        }
    },
    PREPARED {
        override fun message(): String {
            return "MediaSessionState: $name"
        }
    },
    RELEASED {
        override fun message(): String {
            return "MediaSessionState: $name"
        }
    },
}
