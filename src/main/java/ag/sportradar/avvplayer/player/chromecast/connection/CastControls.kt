package ag.sportradar.avvplayer.player.chromecast.connection

/**
 * These defaults match what MessageChannelParser uses for missing keys. A missing controls object
 * therefore gives the same result as an empty one.
 */
data class CastControls(
    /**
     * If true, show seek backward button
     */
    val seekBackButtonEnabled: Boolean = true,

    /**
     * If true, show seek forward button
     */
    val seekForwardButtonEnabled: Boolean = true,

    /**
     * Seek button seek offset seconds
     */
    val seekButtonSeconds: Int = 20,

    /**
     * If true, allow dragging the progress slider
     */
    val progressSliderEnabled: Boolean = true,

    /**
     * If true and stream type is "vod", show current and total duration labels
     * If true and stream type is "live", show <LIVE> indicator or live offset (if progressSliderEnabled is also true)
     */
    val timeLabelsEnabled: Boolean = true

    )
