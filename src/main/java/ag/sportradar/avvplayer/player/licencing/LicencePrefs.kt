/*
 * Keeps the latest licence check result in the app's private shared preferences and reads it back,
 * so AVVLicence can hand the last result to the next check and store the new one. A file that was
 * never written reads as invalid, checked at time 0, with the fixed "No valid licence found"
 * message, so a check is due at once.
 */
package ag.sportradar.avvplayer.player.licencing

import android.content.Context

internal class LicencePrefs {

    companion object {
        private const val VALID = "valid"
        private const val MESSAGE = "message"
        private const val CHECKED_AT = "checkedAt"
        private const val NO_LICENCE = "No valid licence found"

        private fun getPrefName(context: Context): String {
            return context.packageName + ".settings.AVVLicence"
        }

        fun save(context: Context, licence: Licence) {
            context.getSharedPreferences(getPrefName(context), Context.MODE_PRIVATE)
                .edit()
                .putBoolean(VALID, licence.valid)
                .putString(MESSAGE, licence.message)
                .putLong(CHECKED_AT, licence.checkedAtMillis)
                .apply()
        }

        fun get(context: Context): Licence {
            val prefs = context.getSharedPreferences(getPrefName(context), Context.MODE_PRIVATE)
            return Licence(
                prefs.getBoolean(VALID, false),
                prefs.getString(MESSAGE, null) ?: NO_LICENCE,
                prefs.getLong(CHECKED_AT, 0)
            )
        }
    }
}
