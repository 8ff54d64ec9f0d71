package ag.sportradar.avvplayer.player.tracks

/**
 * Simple observer interface
 */
interface AVVTrackObserver {

    /**
     * Called when the player discovers new tracks. The list of available tracks will be provided
     * in the parameter.
     *
     * @param tracks tracks object that contains the audio, subtitle and bitrate track lists
     */
    fun onTracksChanged(tracks: AVVTracks)
}
