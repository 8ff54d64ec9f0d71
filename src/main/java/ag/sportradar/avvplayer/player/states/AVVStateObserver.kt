package ag.sportradar.avvplayer.player.states

/**
 * Every observer that observes the player state has to implement this interface and attach itself
 * to the observer list in [AVVStateObservable].
 */
interface AVVStateObserver {
    /**
     * Called for every kind of state, after AVVStateObservable has stored it, in the order
     * observers were attached.
     */
    fun onStateChanged(state: AVVPlayerState)
}
