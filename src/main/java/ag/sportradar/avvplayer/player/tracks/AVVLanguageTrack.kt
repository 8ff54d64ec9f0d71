/*
 * Holds a named audio or subtitle option identified by a language id.
 */
package ag.sportradar.avvplayer.player.tracks

/**
 * Language track class.
 */
open class AVVLanguageTrack(name: String, val languageId: String) : AVVTrack(name) {

    override fun toString(): String {
        val strBuf = StringBuilder()
        // An empty languageId prints as "off"; the text ends with a newline.
        val languageIdString = if (this.languageId.isEmpty()) "off" else this.languageId
        strBuf.append("language: $languageIdString")
        strBuf.append(", selected: ${this.isSelected}\n")
        return strBuf.toString()
    }
}
