/*
 * Presents an on-demand asset with no live logic. The labels and time bar show progress, buffer
 * and duration exactly as given, and the live indicator is always DISABLED. Both skip limits are
 * the maxSeekableMs passed in. All values stay zero until the first update call.
 */
package ag.sportradar.avvplayer.player.controls.progress

import ag.sportradar.avvplayer.util.fromMillisToReadableDuration

class MediaProgressUIValuesVod : MediaProgressUIValues {

    private var progressMs: Long = 0L
    private var bufferProgressMs: Long = 0L
    private var durationMs: Long = 0L

    override fun update(progressMs: Long, bufferProgressMs: Long, durationMs: Long) {
        this.progressMs = progressMs
        this.bufferProgressMs = bufferProgressMs
        this.durationMs = durationMs
    }

    override fun update(progressMs: Long) {
        this.progressMs = progressMs
        // A scrub update sets the buffer equal to the scrub position, and the duration keeps its
        // last value.
        this.bufferProgressMs = progressMs
    }

    override fun getReadableDuration(): String {
        return durationMs.fromMillisToReadableDuration()
    }

    override fun getReadablePosition(): String {
        return progressMs.fromMillisToReadableDuration()
    }

    override fun getTimeBarDuration(): Long {
        return durationMs
    }

    override fun getTimeBarBuffer(): Long {
        return bufferProgressMs
    }

    override fun getTimeBarProgress(): Long {
        return progressMs
    }

    override fun getLiveIndicatorState(): LiveIndicatorState {
        return LiveIndicatorState.DISABLED
    }

    override fun getSkipBackwardsMs(maxSeekableMs: Long): Long {
        return maxSeekableMs
    }

    override fun getSkipForwardMs(maxSeekableMs: Long): Long {
        return maxSeekableMs
    }
}
