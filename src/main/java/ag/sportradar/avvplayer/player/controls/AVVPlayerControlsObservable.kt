/*
 * Contract for a source that adds and removes AVVPlayerControlsObserver instances and exposes the
 * current list.
 */
package ag.sportradar.avvplayer.player.controls

interface AVVPlayerControlsObservable {
    fun attachPlayerControlsObserver(observer: AVVPlayerControlsObserver)
    fun detachPlayerControlsObserver(observer: AVVPlayerControlsObserver)
    val playerControlObservers: List<AVVPlayerControlsObserver>
}
