/*
 * Describes a player skin as a theme number plus twelve colors for background, icon buttons,
 * labels, toggle buttons and slider. The private constructor means Skin is made only through
 * Builder. Builder starts from default colors, and each setter replaces one color by parsing a
 * string into an AVVColor. build then copies the current values into a new Colors. Skin implements
 * AVVConfigItem for its own type.
 */
package ag.sportradar.avvplayer.player.skin

import ag.sportradar.avvplayer.config.AVVConfigItem

class Skin private constructor(val theme: Int, val colors: Colors) : AVVConfigItem<Skin> {

    /**
     * Fields are var, so colors of an already built skin can still be swapped one by one.
     */
    class Colors(
            var background: AVVColor,
            var iconButtonPrimary: AVVColor,
            var iconButtonHover: AVVColor,
            var label: AVVColor,
            var labelActive: AVVColor,
            var toggleButtonPrimary: AVVColor,
            var toggleButtonActive: AVVColor,
            var toggleButtonText: AVVColor,
            var toggleButtonTextActive: AVVColor,
            var slider: AVVColor,
            var sliderSeekbarBuffer: AVVColor,
            var sliderBackground: AVVColor,
    )

    /**
     * Theme is 1 when none is given.
     */
    class Builder(private val theme: Int = 1) {
        /**
         * Any color left unset keeps its default: mostly white, half-transparent black for
         * background and seekbar buffer, fully transparent for hover, active label and both toggle
         * button states.
         */
        private var background = AVVColor.TRANSPARENT_BLACK
        private var iconButtonPrimary = AVVColor.WHITE
        private var iconButtonHover = AVVColor.TRANSPARENT
        private var label = AVVColor.WHITE
        private var labelActive = AVVColor.TRANSPARENT
        private var toggleButtonPrimary = AVVColor.TRANSPARENT
        private var toggleButtonActive = AVVColor.TRANSPARENT
        private var toggleButtonText = AVVColor.WHITE
        private var toggleButtonTextActive = AVVColor.WHITE
        private var slider = AVVColor.WHITE
        private var sliderSeekBarBuffer = AVVColor.TRANSPARENT_BLACK
        private var sliderBackground = AVVColor.WHITE

        /**
         * A string that cannot be parsed is not rejected: it stores an AVVColor whose hex string
         * is INVALID, whose graphicalColor then falls back to 0.
         */
        fun background(color: String): Builder {
            background = AVVColor(color)
            return this
        }

        fun iconButtonPrimary(color: String): Builder {
            iconButtonPrimary = AVVColor(color)
            return this
        }

        fun iconButtonHover(color: String): Builder {
            iconButtonHover = AVVColor(color)
            return this
        }

        fun label(color: String): Builder {
            label = AVVColor(color)
            return this
        }

        fun labelActive(color: String): Builder {
            labelActive = AVVColor(color)
            return this
        }

        fun toggleButtonPrimary(color: String): Builder {
            toggleButtonPrimary = AVVColor(color)
            return this
        }

        fun toggleButtonActive(color: String): Builder {
            toggleButtonActive = AVVColor(color)
            return this
        }

        fun toggleButtonText(color: String): Builder {
            toggleButtonText = AVVColor(color)
            return this
        }

        fun toggleButtonTextActive(color: String): Builder {
            toggleButtonTextActive = AVVColor(color)
            return this
        }

        fun slider(color: String): Builder {
            slider = AVVColor(color)
            return this
        }

        fun sliderSeekBarBuffer(color: String): Builder {
            sliderSeekBarBuffer = AVVColor(color)
            return this
        }

        fun sliderBackground(color: String): Builder {
            sliderBackground = AVVColor(color)
            return this
        }

        /**
         * Each call makes a new Skin from the values set so far, so the builder can be reused, and
         * later setter calls do not change skins already built.
         */
        fun build(): Skin {
            return Skin(
                    theme,
                    Colors(
                            background,
                            iconButtonPrimary,
                            iconButtonHover,
                            label,
                            labelActive,
                            toggleButtonPrimary,
                            toggleButtonActive,
                            toggleButtonText,
                            toggleButtonTextActive,
                            slider,
                            sliderSeekBarBuffer,
                            sliderBackground
                    )
            )
        }
    }
}
