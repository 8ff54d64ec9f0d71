package ag.sportradar.avvplayer.player.skin

class HexColorValidator {
    /** A hex colour is "#" and 3, 6 or 8 hex digits (RGB, RRGGBB or AARRGGBB), in either case. */
    fun validate(code: String): Boolean {
        return HEX_COLOR.matches(code)
    }

    private companion object {
        val HEX_COLOR = Regex("^#([0-9a-fA-F]{3}|[0-9a-fA-F]{6}|[0-9a-fA-F]{8})$")
    }
}
