package ag.sportradar.avvplayer.player.mediasession

import ag.sportradar.avvplayer.player.states.AVVPlayerState

/**
 * States from player controller/session.
 * Player controller forward the states from internal players like
 * exoplayer or Cast player
 * */
enum class MediaPlaybackState : AVVPlayerState {

    /**
     * Each message() puts this enum's label before the constant name, for example
     * "MediaPlaybackState: PAUSED", so any AVVPlayerState passed to onControllerStateChange shows
     * where it came from.
     */
    BUFFERING {
        override fun message(): String {
            return "MediaPlaybackState: $name"
        }
    },
    IDLE {
        override fun message(): String {
            return "MediaPlaybackState: $name"
        }
    },
    ENDED {
        override fun message(): String {
            return "MediaPlaybackState: $name"
        }
    },
    PLAYING {
        override fun message(): String {
            return "MediaPlaybackState: $name"
        }
    },
    PAUSED {
        override fun message(): String {
            return "MediaPlaybackState: $name"
        }
    }

}
