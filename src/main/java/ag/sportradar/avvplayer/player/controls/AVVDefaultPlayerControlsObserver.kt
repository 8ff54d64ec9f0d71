package ag.sportradar.avvplayer.player.controls

import ag.sportradar.avvplayer.player.tracks.AVVTracks

/**
 * A default implementation of the [AVVPlayerControlsObserver] interface. Users can
 * extend this class to override only the methods they want to implement.
 */
abstract class AVVDefaultPlayerControlsObserver : AVVPlayerControlsObserver {

    /**
     * Every callback in this class is an empty no-op. Subclasses override only the events they
     * need, and calling super from an override adds no behaviour.
     */
    override fun onControlVisibilityChanged(visible: Boolean) {
        // Default empty implementation
    }

    override fun onPlayClicked() {
        // Default empty implementation
    }

    override fun onPauseClicked() {
        // Default empty implementation
    }

    override fun onTimeBarScrubStart(progressMs: Long) {
        // Default empty implementation
    }

    override fun onTimeBarScrubStop(progressMs: Long) {
        // Default empty implementation
    }

    override fun onTimeBarUpdated(progressMs: Long, durationMs: Long) {
        // Default empty implementation
    }

    override fun onDVRState(isLive: Boolean) {
        // Default empty implementation
    }

    override fun onChromeCastButtonAvailable(available: Boolean) {
        // Default empty implementation
    }

    /**
     * Track changes are ignored by default. The default overlay overrides this to show or hide its
     * settings button.
     */
    override fun onTracksChanged(tracks: AVVTracks) {
        // Default empty implementation
    }
}
