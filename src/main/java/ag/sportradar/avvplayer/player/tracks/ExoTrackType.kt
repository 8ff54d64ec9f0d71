package ag.sportradar.avvplayer.player.tracks

/** Enum to represent the track types in AVV */
enum class ExoTrackType {
    /**
     * Tracks whose MIME type maps to none of these are discarded.
     */
    VIDEO, AUDIO, TEXT
}
