/*
 * Keeps push-notification preferences in the app's private SharedPreferences file, named after the
 * package: a reset flag, a language code and a set of reminder ids. Every write uses apply(), so
 * the in-memory value changes at once and reaches disk in the background.
 */
package cyvovio.wrc.ui.settings

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

class SettingsManager(application: Application) {
    private val sharedPreferences = application.getSharedPreferences(application.packageName, Context.MODE_PRIVATE)

    var resetPushNotifications: Boolean
        get() = sharedPreferences.getBoolean("push_reset", true)
        set(value) {
            sharedPreferences.edit().putBoolean("push_reset", value).apply()
        }

    var pushLanguage: String
        get() = sharedPreferences.getString("push_language", "en") ?: "en"
        set(value) {
            sharedPreferences.edit().putString("push_language", value).apply()
        }

    /**
     * A missing key reads as an empty set, so an unknown id gives false.
     */
    fun epgAssetReminder(id: String): Boolean = sharedPreferences.getStringSet("push_epg_asset_reminder_ids", setOf())?.contains(id) ?: false

    fun addEpgAssetReminder(id: String) {
        // Copy: the set returned by SharedPreferences must not be modified in place
        val ids = sharedPreferences.getStringSet("push_epg_asset_reminder_ids", mutableSetOf())?.toMutableSet() ?: mutableSetOf()
        // An id already in the set causes no write, so adding it twice changes nothing.
        if (!ids.contains(id)) {
            ids.add(id)
            sharedPreferences.edit().putStringSet("push_epg_asset_reminder_ids", ids).apply()
        }
    }

    fun removeEpgAssetReminder(id: String) {
        // Copy: the set returned by SharedPreferences must not be modified in place
        val ids = sharedPreferences.getStringSet("push_epg_asset_reminder_ids", mutableSetOf())?.toMutableSet() ?: mutableSetOf()
        // Removing an id that is not stored writes nothing.
        if (ids.contains(id)) {
            ids.remove(id)
            sharedPreferences.edit().putStringSet("push_epg_asset_reminder_ids", ids).apply()
        }
    }
}
