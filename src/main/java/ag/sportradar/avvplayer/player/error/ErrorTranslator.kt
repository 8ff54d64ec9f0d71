/*
 * Turns an AVVError into one with display texts, optionally using custom user messages.
 */
package ag.sportradar.avvplayer.player.error

import ag.sportradar.avvplayer.player.customMessage.CustomUserMessages
import android.content.Context

fun interface ErrorTranslator {
    fun translate(context: Context, error: AVVError, customUserMessages: CustomUserMessages?): AVVError
}
