/*
 * Holds the watermark settings (enabled flag, image URL, corner position), built only through the
 * Builder, whose defaults are disabled, no URL and bottom right.
 */
package ag.sportradar.avvplayer.player.watermark

import ag.sportradar.avvplayer.config.AVVConfigItem

class AVVWaterMark private constructor(
    enabled: Boolean,
    imageUrl: String,
    position: Position
) : AVVConfigItem<AVVWaterMark> {

    var enabled: Boolean = enabled
    var imageUrl: String = imageUrl
    var position: Position = position

    enum class Position {
        BottomRight,
        TopRight,
        BottomLeft,
        TopLeft;


        companion object {
            /**
             * Maps the two-letter codes to a corner, and any unrecognised code falls back to
             * BottomRight, so lower-case "tr" also gives BottomRight.
             */
            fun fromString(s: String): Position {
                return when (s) {
                    "BR" -> BottomRight
                    "TR" -> TopRight
                    "BL" -> BottomLeft
                    "TL" -> TopLeft
                    else -> BottomRight
                }
            }
        }
    }


    class Builder {

        private var enabled: Boolean = false
        private var imageUrl: String = ""
        private var position: Position = Position.BottomRight

        fun enabled(enabled: Boolean) = apply { this.enabled = enabled }
        fun imageUrl(imageUrl: String) = apply { this.imageUrl = imageUrl }
        fun position(expectedPosition: Position) = apply { this.position = expectedPosition }
        /**
         * Each call creates a new instance from the current builder values, so one builder can
         * produce several watermarks.
         */
        fun build(): AVVWaterMark {
            return AVVWaterMark(enabled, imageUrl, position)
        }
    }
}
