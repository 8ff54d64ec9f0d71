package ag.sportradar.avvplayer.player.playbackoptions

enum class PlayPositionType {
    /**
     * Unix timestamp in milliseconds ([values][PlayPosition.value] are represented in milliseconds).
     * */
    UNIX_TIMESTAMP_MS,

    /**
     * A position in milliseconds, relative to the start (0).
     * */
    ABSOLUTE_POSITION_MS,

    /**
     * The player will be set to live
     */
    LIVE,

    /**
     * The position is not initialized. Its value is PlayPosition.UNSET, and PlayPositionPrefs
     * never saves it.
     */
    UNSET,
}
