package ag.sportradar.avvplayer.player.skin

import android.graphics.Color

import java.util.Locale

/**
 * This class handles a color String received from the config file.
 *
 * The provided color strings should already be in the correct 8 digit hexadecimal format in uppercase.
 * However, for safety we convert the given color into the correct format, providing you with a valid color,
 * if it was one initially.
 */
class AVVColor(colorString: String)
{

    /**
     * This value returns the received color as uppercase 8 digit hex String, or "INVALID".
     * e.g. #AARRGGBB or #FFFF0000 for red
     */

    val hexColorString: String = convertToUpperCaseHex(colorString)

    /**
     * Never throws. A parse failure or a prefix other than "#" or "rgb" yields "INVALID". The
     * result is always uppercase.
     */
    private fun convertToUpperCaseHex(colorString: String): String {
        var color = INVALID
        try {
            if (colorString.startsWith("#")) {
                if (isValidHexColor(colorString))
                    color = HexColor8DigitConverter().convert(colorString)
            } else if (colorString.startsWith("rgb")) {
                val values = RgbaParser(colorString).parse()
                // RgbaParser returns red, green, blue, alpha, and alpha is moved first for
                // #AARRGGBB. For example, rgb(255,0,0) gives #ffff0000, then #FFFF0000.
                val rgbaColor = getHexFromRGBA(values[3], values[0], values[1], values[2])

                // A component above 255 formats to three digits, for example 300 gives 12c, so the
                // string grows past eight digits.
                if (isValidHexColor(rgbaColor)) {
                    color = rgbaColor
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return color.uppercase(Locale.ROOT)
    }

    override fun toString(): String {
        return hexColorString
    }

    override fun equals(other: Any?): Boolean {
        return hexColorString.equals(
            (other as? AVVColor)?.hexColorString,
            ignoreCase = true
        )
    }

    private fun isValidHexColor(code: String): Boolean {
        return HexColorValidator().validate(code)
    }

    private fun getHexFromRGBA(alpha: Int, red: Int, green: Int, blue: Int): String {
        return String.format("#%02x%02x%02x%02x", alpha, red, green, blue)
    }

    /**
     *  Transforms the hex color string to an Int that can be used as a graphical colour.
     *  @return Android color as Integer, or 0 if the color string could not be parsed
     */
    val graphicalColor: Int
        get() {
            // Color.parseColor throws on "INVALID", so 0 is returned. That is the same value as
            // fully transparent black.
            return try {
                Color.parseColor(hexColorString)
            } catch (t: Throwable) {
                0
            }
        }

    /**
     * Consistent with the case-insensitive equals, because hexColorString is always uppercase.
     */
    override fun hashCode(): Int {
        return hexColorString.hashCode()
    }

    companion object {
        const val INVALID = "INVALID"

        val TRANSPARENT_BLACK = AVVColor("#80000000")

        val TRANSPARENT = AVVColor("#00000000")

        /**
         * Six digits get a full alpha prefix, so this becomes #FFFFFFFF.
         */
        val WHITE = AVVColor("#FFFFFF")
        val GREY = AVVColor("#a6a6a6")
    }
}
