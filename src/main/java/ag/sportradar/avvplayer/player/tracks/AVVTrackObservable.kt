package ag.sportradar.avvplayer.player.tracks

/**
 * Simple observer interface
 */
interface AVVTrackObservable {

    /**
     * Attach a observer to the list.
     *
     * @param observer observer that shall be added to the list.
     */
    fun attachTrackObserver(observer: AVVTrackObserver)

    /**
     * Remove a observer from the list.
     *
     * @param observer observer that shall be removed from the list.
     */
    fun detachTrackObserver(observer: AVVTrackObserver)

    /**
     * List of all clients that observe the player tracks.
     */
    val trackObservers: List<AVVTrackObserver>

    /**
     * Notifies the observers about track changes.
     *
     * @param tracks the changed tracks.
     */
    fun notifyTracksChanged(tracks: AVVTracks)
}
