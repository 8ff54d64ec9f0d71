/*
 * Holds the seek and control-bar settings used by the player controls as a config item. The
 * private constructor leaves Builder as the way to create one. Builder starts from a 10 second
 * skip, all four enable flags on and a 5000 ms hide delay. Each setter returns the same Builder so
 * calls can be chained before build copies the current values. The fields stay var, so they can
 * still be changed after build.
 */
package ag.sportradar.avvplayer.player.controls

import ag.sportradar.avvplayer.config.AVVConfigItem

import java.util.concurrent.TimeUnit

/**
 * TimeSkip allows to skip back or forward by the specified amount of seconds.
 */
class TimeSkip private constructor(
        var seekButtonSeconds: Int,
        var enableSeekBehind: Boolean,
        var enableSeekForward: Boolean,
        var enableProgressbar: Boolean,
        var enableTimeLabels: Boolean,
        var controlBarHideDelayMs: Long) : AVVConfigItem<TimeSkip> {

    class Builder {
        /**
         * Default used by the TV controls for each left or right skip, in seconds.
         */
        private var seekButtonSeconds: Int = 10
        private var enableSeekBehind: Boolean = true
        private var enableSeekForward: Boolean = true
        private var enableProgressbar: Boolean = true
        private var enableTimeLabels: Boolean = true
        private var controlBarHideDelayMs: Long = 5000

        fun seekButtonSeconds(seekButtonSeconds: Int): Builder {
            this.seekButtonSeconds = seekButtonSeconds
            return this
        }

        fun enableSeekBehind(enableSeekBehind: Boolean): Builder {
            this.enableSeekBehind = enableSeekBehind
            return this
        }

        fun enableSeekForward(enableSeekForward: Boolean): Builder {
            this.enableSeekForward = enableSeekForward
            return this
        }

        fun enableProgressbar(enableProgressbar: Boolean): Builder {
            this.enableProgressbar = enableProgressbar
            return this
        }

        fun enableTimeLabels(enableTimeLabels: Boolean): Builder {
            this.enableTimeLabels = enableTimeLabels
            return this
        }

        fun controlBarHideDelay(delay: Long, unit: TimeUnit): Builder {
            // Stores the delay in milliseconds whatever unit is passed, e.g. 3 SECONDS becomes
            // 3000. TimeUnit.convert truncates finer units, so 1500 MICROSECONDS gives 1, and
            // saturates at the Long bounds instead of overflowing.
            this.controlBarHideDelayMs = TimeUnit.MILLISECONDS.convert(delay, unit)
            return this
        }

        /**
         * Builds from the Builder's current values and leaves the Builder unchanged, so a second
         * build gives a separate instance with the same settings.
         */
        fun build() = TimeSkip(seekButtonSeconds = seekButtonSeconds,
                enableSeekBehind = enableSeekBehind,
                enableSeekForward = enableSeekForward,
                enableProgressbar = enableProgressbar,
                enableTimeLabels = enableTimeLabels,
                controlBarHideDelayMs = controlBarHideDelayMs)
    }
}
