/*
 * Persists play positions per media id in a private SharedPreferences file named after the app
 * package. Each position is stored as the JSON string from toSettings and read back through
 * fromSettings. save skips LIVE and UNSET positions, delete removes one id, and deleteAll empties
 * the whole file. Writes use apply, so they are committed asynchronously.
 */
package ag.sportradar.avvplayer.player.playbackoptions

import android.content.Context

class PlayPositionPrefs {

    companion object {

        private fun getPrefName(context: Context): String {
            return context.packageName + ".settings.AVVPlayPosition"
        }

        fun save(context: Context, mediaId: Int, playPosition: PlayPosition) {
            if (playPosition.type != PlayPositionType.LIVE && playPosition.type != PlayPositionType.UNSET) {
                context.getSharedPreferences(getPrefName(context), Context.MODE_PRIVATE)
                    .edit()
                    .apply {
                        putString(key(mediaId), playPosition.toSettings())
                    }.apply()
            }
        }

        /**
         * Returns null when nothing is stored for the id; a malformed stored string makes
         * fromSettings throw here.
         */
        fun get(context: Context, mediaId: Int) =
            context.getSharedPreferences(getPrefName(context), Context.MODE_PRIVATE)
                .getString(key(mediaId), null)
                ?.let {
                    PlayPosition.fromSettings(it)
                }

        fun delete(context: Context, mediaId: Int) {
            context.getSharedPreferences(getPrefName(context), Context.MODE_PRIVATE)
                .edit()
                .apply {
                    // In SharedPreferences, putting a null string removes the key.
                    putString(key(mediaId), null)
                }.apply()
        }

        fun deleteAll(context: Context) {
            context.getSharedPreferences(getPrefName(context), Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply()
        }

        private fun key(mediaId: Int): String {
            return "mediaId_$mediaId"
        }
    }
}
