package ag.sportradar.avvplayer.player.skin

import java.util.Locale

class HexColor8DigitConverter {
    fun convert(colorString: String): String {
        //If we have no alpha value inside the color hex string, we will add a 100% alpha
        val colorHex = colorString.removePrefix("#").uppercase(Locale.ROOT)

        // Three digits are doubled with full alpha, so "#abc" gives "#FFAABBCC". Any length other
        // than 3, 6 or 8 gives INVALID.
        return when (colorHex.length) {
            3 -> "#FF${colorHex[0]}${colorHex[0]}${colorHex[1]}${colorHex[1]}${colorHex[2]}${colorHex[2]}"

            6 -> "#FF$colorHex"

            8 -> "#$colorHex"

            else -> AVVColor.INVALID
        }
    }
}
