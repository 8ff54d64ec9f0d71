package ag.sportradar.avvplayer.player.states

import ag.sportradar.avvplayer.player.advertisement.AdState
import ag.sportradar.avvplayer.player.error.AVVRestorablePlayer
import ag.sportradar.avvplayer.player.error.AVVRestorePlayer
import ag.sportradar.avvplayer.player.mediasession.MediaPlaybackState
import ag.sportradar.avvplayer.player.mediasession.MediaSessionState
import ag.sportradar.avvplayer.player.mediasession.heartbeat.AVVHeartbeatState
import ag.sportradar.avvplayer.player.modes.PlayerMode

/**
 * Holds the current player states and notifies the attached observers about state changes.
 *
 * Currently the states are private so nobody is able to access them to prevent state mutations.
 */
internal class AVVStateObservable(
    /**
     * AVVRestorablePlayer implementation.
     * Used to create restore points for error states.
     */
    val restoreable: AVVRestorablePlayer,
    initPlayerMode: PlayerMode
) : CurrentStates {

    private var adState: AdState? = null

    private var errorState: StateError? = null

    private var initState: InitState = InitState.READY_TO_INITIALIZE

    private var mediaSessionState: MediaSessionState = MediaSessionState.RELEASED

    private var mediaPlaybackState: MediaPlaybackState = MediaPlaybackState.IDLE

    private var heartbeatState: AVVHeartbeatState = AVVHeartbeatState.Inactive

    private var modeState: PlayerMode = initPlayerMode

    /**
     * List of all clients that observe the player state.
     */
    val stateObserverList: ArrayList<AVVStateObserver> = ArrayList()

    /**
     * Add a observer if it is not already in the list.
     *
     * @param observer observer that shall be added to the list.
     */
    fun attachStateObserver(observer: AVVStateObserver) {
        // Attaching an observer twice has no effect, so each observer gets one callback per state
        // change.
        if (!stateObserverList.contains(observer)) {
            stateObserverList.add(observer)
        }
    }

    /**
     * Removes a observer from the list.
     */
    fun detachStateObserver(observer: AVVStateObserver) {
        stateObserverList.remove(observer)
    }

    /**
     * Removes all observers from the list.
     */
    fun removeAllStateObservers(): Boolean {
        // Returns false when no observers were attached, and true after clearing a non-empty list.
        if (stateObserverList.size > 0) {
            stateObserverList.clear()
            return true
        }

        return false
    }

    /**
     * Change the state per object. It store the new state and notifies the observers.
     */
    fun changeState(state: AVVPlayerState) {
        // Only the slot for this state's type is replaced, and all other states keep their last
        // value. A state of any other type is still passed to observers but is not stored.
        when (state) {
            is InitState -> {
                initState = state
            }
            is MediaSessionState -> {
                mediaSessionState = state
            }
            is MediaPlaybackState -> {
                mediaPlaybackState = state
            }
            is StateError -> {
                // Every error gets a new restore point built from restoreable before it is stored
                // and sent out, so observers can read restorePlayer without hitting an
                // uninitialized lateinit.
                state.restorePlayer = AVVRestorePlayer(restoreable)
                errorState = state
            }
            is AdState -> {
                adState = state
            }
            is AVVHeartbeatState -> {
                heartbeatState = state
            }
            is PlayerMode -> {
                modeState = state
            }
        }

        // The state is stored before observers run, so reading current states inside
        // onStateChanged returns the new value. Observers must not attach or detach during the
        // callback, because changing the ArrayList while this loop runs makes its iterator throw
        // ConcurrentModificationException.
        for (observer in stateObserverList) {
            observer.onStateChanged(state)
        }
    }

    override val currentInitState: InitState
        get() = initState

    override val currentMediaSessionState: MediaSessionState
        get() = mediaSessionState

    override val currentMediaPlaybackState: MediaPlaybackState
        get() = mediaPlaybackState

    /**
     * Null until the first error arrives. After that it holds the latest error, and nothing here
     * sets it back to null.
     */
    override val currentErrorState: StateError?
        get() = errorState

    override val currentHeartbeatState: AVVHeartbeatState
        get() = heartbeatState

    override val currentAdState: AdState?
        get() = adState

    override val currentModeState: PlayerMode
        get() = modeState
}
