/*
 * Lists the heartbeat states passed through the player's state interface; message() gives each as
 * "HeartbeatState: " plus its constant name, e.g. "HeartbeatState: Beating".
 */
package ag.sportradar.avvplayer.player.mediasession.heartbeat

import ag.sportradar.avvplayer.player.states.AVVPlayerState

enum class AVVHeartbeatState : AVVPlayerState {
    Initializing {
        override fun message(): String = "HeartbeatState: $name"
    },
    Beating {
        override fun message(): String = "HeartbeatState: $name"
    },
    Active {
        override fun message(): String = "HeartbeatState: $name"
    },
    Inactive {
        override fun message(): String = "HeartbeatState: $name"
    },
    Canceled {
        override fun message(): String = "HeartbeatState: $name"
    },
}
