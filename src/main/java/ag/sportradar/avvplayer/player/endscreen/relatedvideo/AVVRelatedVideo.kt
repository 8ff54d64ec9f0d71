/*
 * Value holder for one related video on the end screen, created only through Builder because the
 * constructor is private. Builder starts with id 0, an empty title and image, and a null date and
 * config link. Any field that is never set keeps those defaults in the built object.
 */
package ag.sportradar.avvplayer.player.endscreen.relatedvideo

import ag.sportradar.avvplayer.config.AVVConfigItem
import ag.sportradar.avvplayer.player.metadata.AVVDate

class AVVRelatedVideo private constructor(
    var id: Int,
    var title: String,
    var startDate: AVVDate?,
    var image: String,
    var configLink: String?
) : AVVConfigItem<AVVRelatedVideo> {
    class Builder {
        private var id = 0
        private var title: String = ""
        private var startDate: AVVDate? = null
        private var image: String = ""
        private var configLink: String? = null

        fun id(id: Int): Builder {
            this.id = id
            return this
        }

        fun title(title: String): Builder {
            this.title = title
            return this
        }

        /**
         * JvmOverloads lets Java callers pass only the date; the default pattern is year-month-day
         * with 24-hour time, and parsing is left to AVVDate.
         */
        @JvmOverloads
        fun startDate(
            date: String,
            pattern: String = "yyyy-MM-dd HH:mm:ss"
        ): Builder {
            startDate = AVVDate(date, pattern)
            return this
        }

        fun image(image: String): Builder {
            this.image = image
            return this
        }

        fun configLink(link: String): Builder {
            configLink = link
            return this
        }

        /**
         * Each call builds a new object from the current values, so one builder can produce
         * several videos.
         */
        fun build(): AVVRelatedVideo {
            return AVVRelatedVideo(
                id,
                title,
                startDate,
                image,
                configLink
            )
        }
    }
}
