/*
 * Presents a recorded asset whose distribution stream is live. In ProgressPresentation, its
 * duration is the time elapsed since the stream start, capped at the real duration. As in the
 * livestream case, the position label shows progress minus duration, and LIVE holds within 30
 * seconds of that duration. Unlike the other two strategies, both skip methods clamp
 * maxSeekableMs. Backward skips go no further than progress, and forward skips no further than the
 * remaining duration.
 */
package ag.sportradar.avvplayer.player.controls.progress

import ag.sportradar.avvplayer.util.fromMillisToReadableDuration

class MediaProgressUIValuesVodPremiere : MediaProgressUIValues {

    private var progressMs: Long = 0L
    private var bufferProgressMs: Long = 0L
    private var durationMs: Long = 0L
    /**
     * Same -30000 ms window as the livestream case, e.g. progress 100000 with duration 125000
     * gives -25000, which is LIVE.
     */
    private val liveRange = -30_000L

    override fun update(progressMs: Long, bufferProgressMs: Long, durationMs: Long) {
        this.progressMs = progressMs
        this.bufferProgressMs = bufferProgressMs
        this.durationMs = durationMs
    }

    override fun update(progressMs: Long) {
        this.progressMs = progressMs
        this.bufferProgressMs = progressMs
    }

    override fun getReadableDuration(): String {
        return durationMs.fromMillisToReadableDuration()
    }

    override fun getReadablePosition(): String {
        // E.g. progress 60000 of a 90000 duration gives -30000, i.e. half a minute behind.
        val readablePosition = progressMs - durationMs
        return readablePosition.fromMillisToReadableDuration()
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
        if (progressMs - durationMs > liveRange) {
            return LiveIndicatorState.LIVE
        } else {
            return LiveIndicatorState.DVR
        }
    }

    /**
     * We only allow to jump back as much as we did progress (0:20-0:00 = 20 seconds).
     * In other cases we return maxSeekableMs.
     */
    override fun getSkipBackwardsMs(maxSeekableMs: Long): Long {
         // E.g. progress 20000 with max 30000 returns 20000, while max 10000 returns 10000. When
         // both are equal, either branch gives the same value.
         return if (maxSeekableMs > progressMs) {
            progressMs
        }
        else {
            maxSeekableMs
        }
    }

    /**
     * We only allow skips up to the duration (2:00-0:00 = 120 seconds == 2 min VOD).
     * In other cases we return maxSeekableMs.
     */
    override fun getSkipForwardMs(maxSeekableMs: Long): Long {
        // E.g. duration 120000 and progress 100000 leave 20000, so a max of 30000 is cut to 20000,
        // while a max of 5000 is kept.
        val durationDiff = durationMs - progressMs
         return if (maxSeekableMs > durationDiff) {
             durationDiff
         }
         else {
             maxSeekableMs
         }
    }
}
