/*
 * Parses a stream kind without regard to case, returning null instead of throwing when the text
 * matches no constant.
 */
package ag.sportradar.avvplayer.player.mediasession

import java.util.Locale

enum class AVVStreamType {
    LIVE,
    VOD;

    companion object {
        fun fromString(string: String): AVVStreamType? {
            return try {
                valueOf(string.uppercase(Locale.ROOT))
            } catch (e: Exception) {
                null
            }
        }
    }
}
