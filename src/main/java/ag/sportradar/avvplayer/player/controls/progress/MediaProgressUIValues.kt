package ag.sportradar.avvplayer.player.controls.progress

/**
 * This interface exposes values for the UI. Mixing live streams and VOD streams needs some calculations and logic
 * applied before the values can be displayed.
 * An example: Say the app starts a VOD that started an hour ago and is 3 hours long. So this is an archived Livestream in theory.
 * If you just relay to the absolute values you will always show 3 of 3 hours played.
 *
 * They get updated with #update to adapt to progress changes. There are different implementations with different behaviour.
 * The strategy gets picked in #onMediaProgressChanged
 *
 * @see MediaProgressUIValuesLivestream
 * @see MediaProgressUIValuesVod
 * @see MediaProgressUIValuesVodPremiere
 */
interface MediaProgressUIValues {

    /**
     * duration may be the growing value that ProgressPresentation computes, not the stream's own
     * length.
     */
    fun update(progressMs: Long,
               bufferProgressMs: Long,
               durationMs: Long)

    /**
     * Used while scrubbing. It moves progress and buffer together and keeps the last duration.
     */
    fun update(progressMs: Long)

    fun getReadableDuration(): String

    fun getReadablePosition(): String

    fun getTimeBarDuration(): Long

    fun getTimeBarBuffer(): Long

    fun getTimeBarProgress(): Long

    fun getLiveIndicatorState(): LiveIndicatorState

    /**
     * Returns the skip allowed in milliseconds, never more than the caller's maxSeekableMs.
     */
    fun getSkipBackwardsMs(maxSeekableMs: Long): Long

    fun getSkipForwardMs(maxSeekableMs: Long): Long
}
