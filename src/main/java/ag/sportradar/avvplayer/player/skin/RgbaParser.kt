/*
 * Turns a rgb or rgba string into an Int array ordered red, green, blue, alpha, with alpha scaled
 * to 0–255.
 */
package ag.sportradar.avvplayer.player.skin

/**
 * Parses values in the format rgb(255, 255, 255) or rgba(255,255,255,0.5) exactly
 */
class RgbaParser(private val rgbaColorString: String) {
    fun parse(): Array<Int> {
        try {
            // Whitespace is removed first, so "rgb( 1, 2, 3 )" still matches the prefixes and
            // splits cleanly.
            val onlyRgbValues = rgbaColorString.replace(Regex("\\s"), "")
            var valuesCount = 0
            if (onlyRgbValues.startsWith("rgb(")) {
                valuesCount = 3
            } else if (onlyRgbValues.startsWith("rgba(")) {
                valuesCount = 4
            } else {
                throw IllegalArgumentException("Could not parse $rgbaColorString")
            }

            val rgbaIntValues = onlyRgbValues.removePrefix("rgb(").removePrefix("rgba(").removeSuffix(")")
                    .split(",").toTypedArray()

            if (rgbaIntValues.size != valuesCount) {
                throw IllegalArgumentException("Could not parse $rgbaColorString")
            }

            val red = rgbaIntValues[0].toInt()
            val green = rgbaIntValues[1].toInt()
            val blue = rgbaIntValues[2].toInt()
            // "rgba(0,0,0,0.5)" gives (0.5 * 255).toInt() = 127, truncated; plain rgb gets 255.
            val alpha =
                    if (valuesCount == 4) (rgbaIntValues[3].toFloat() * 255).toInt() else 255

            return arrayOf(red, green, blue, alpha)
        } catch (t: Throwable) {
            throw IllegalArgumentException("Could not parse $rgbaColorString")
        }
    }
}
