package ag.sportradar.avvplayer.player.ui

/**
 * Indexes run 0 to 12 in declaration order, so each index equals its ordinal. get scans every
 * value and returns null for any index outside that range instead of throwing.
 */
enum class OverlayType(val index: Int) {

    /**
     * The main player view,
     * which presents the video
     */
    EXO_PLAYER(0),
    /**
     * The watermark view
     */
    WATERMARK(1),
    /**
     * The remote device overlay, visible when casting your content
     */
    REMOTE_DEVICE_INFO(2),
    /**
     * The subtitle view
     */
    SUBTITLES(3),
    /**
     * The controls view
     */
    CONTROLS(4),
    /**
     * The ad view
     */
    ADVERTISEMENT(5),
    /**
     * The loading view
     */
    LOADING(6),
    /**
     * The preview mode view
     */
    PREVIEW(7),
    /**
     * The resume view
     */
    RESUME(8),
    /**
     * The feature view
     */
    FEATURE(9),
    /**
     * The end screen view
     */
    END_SCREEN(10),
    /**
     * The error view
     */
    ERROR(11),
    /**
     * The debug view
     */
    DEBUG(12);

    companion object {
        fun get(index: Int): OverlayType? {
            for (value in values()) {
                if (value.index == index) {
                    return value
                }
            }
            return null
        }
    }

}
