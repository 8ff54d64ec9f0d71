/*
 * End screen settings built through a nested Builder with defaults. An end screen is disabled, has
 * a countdown of 10 seconds using template 1, and starts with an empty related video list. Each
 * setter returns the builder for chaining. addRelatedVideo appends, so duplicates and insertion
 * order are kept. build passes the builder's current values to the private constructor.
 */
package ag.sportradar.avvplayer.player.endscreen

import ag.sportradar.avvplayer.config.AVVConfigItem
import ag.sportradar.avvplayer.player.endscreen.relatedvideo.AVVRelatedVideo

class AVVEndscreen private constructor(
        var enabled: Boolean,
        var countdown: Boolean,
        var countdownSeconds: Int,
        var template: Int,
        var relatedVideos: List<AVVRelatedVideo>
) : AVVConfigItem<AVVEndscreen> {

    class Builder {
        private var enabled: Boolean = false
        private var countdown: Boolean = true
        private var countdownSeconds: Int = 10
        private var template: Int = 1
        private var relatedVideos: MutableList<AVVRelatedVideo> = mutableListOf()

        fun enabled(enabled: Boolean) = apply { this.enabled = enabled }
        fun countdown(countdown: Boolean) = apply { this.countdown = countdown }
        fun countdownSeconds(countdownSeconds: Int) = apply { this.countdownSeconds = countdownSeconds }
        fun template(template: Int) = apply { this.template = template }
        fun addRelatedVideo(relatedVideo: AVVRelatedVideo) = apply { this.relatedVideos.add(relatedVideo) }

        fun build() = AVVEndscreen(enabled, countdown, countdownSeconds, template, relatedVideos)
    }
}
