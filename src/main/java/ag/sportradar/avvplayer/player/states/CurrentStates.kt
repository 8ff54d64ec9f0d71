/*
 * Exposes the player's latest recorded states as read-only properties; AVVStateObservable
 * implements it by returning the last state of each kind passed to changeState.
 */
package ag.sportradar.avvplayer.player.states

import ag.sportradar.avvplayer.player.advertisement.AdState
import ag.sportradar.avvplayer.player.mediasession.MediaPlaybackState
import ag.sportradar.avvplayer.player.mediasession.MediaSessionState
import ag.sportradar.avvplayer.player.mediasession.heartbeat.AVVHeartbeatState
import ag.sportradar.avvplayer.player.modes.PlayerMode

/**
 * Collection of current states.
 * Readonly version where the mutate functionality is hidden.
 */
interface CurrentStates {

    val currentInitState: InitState

    val currentMediaSessionState: MediaSessionState

    val currentMediaPlaybackState: MediaPlaybackState

    /**
     * Null until a StateError is recorded; later states of other kinds never reset it.
     */
    val currentErrorState: StateError?

    val currentHeartbeatState: AVVHeartbeatState

    /**
     * Null until an AdState is recorded.
     */
    val currentAdState: AdState?

    val currentModeState: PlayerMode
}
