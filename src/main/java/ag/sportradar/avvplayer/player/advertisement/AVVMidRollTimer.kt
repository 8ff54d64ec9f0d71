/*
 * Counts playback seconds on a Handler loop and reports the mid-roll whose time equals the current
 * second. pause stops ticking but keeps the count, and reset also rewinds it to zero.
 */
package ag.sportradar.avvplayer.player.advertisement

import android.os.Handler

class AVVMidRollTimer(
    private val updateListener: AVVAdTimerUpdateListener,
    private var midRolls: List<AVVAdvertisement>
) {

    interface AVVAdTimerUpdateListener {
        fun onMidRollTimeReached(ad: AVVAdvertisement)
    }

    private var isStarted: Boolean = false

    private var seconds: Long = 0
    private val handler = Handler()
    private val runnable: Runnable = Runnable {
        if (isStarted) {
            update()
        }
    }

    // Fires the mid-roll scheduled for the current second, then ticks again after one second
    private fun update() {
        // find returns only the first match, so when two ads share a time, only the earlier one in
        // the list fires.
        midRolls.find { it.time.toLong() == seconds }?.let(updateListener::onMidRollTimeReached)
        ++seconds
        if (isStarted) handler.postDelayed(runnable, 1000)
    }

    fun pause() {
        if (isStarted) {
            isStarted = false
            handler.removeCallbacks(runnable)
        }
    }

    fun start() {
        if (!isStarted) {
            isStarted = true
            // The first tick runs at once, so an ad at time 0 fires on the first start.
            update()
        }
    }

    fun reset() {
        pause()
        seconds = 0
    }
}
