/*
 * Generates Pushwoosh notifications, but returns null to drop an EPG reminder push whose asset id
 * the settings manager reports as not reminded; other messages pass unchanged.
 */
package cyvovio.wrc.ui.push

import android.app.Notification
import com.pushwoosh.notification.PushMessage
import com.pushwoosh.notification.PushwooshNotificationFactory
import cyvovio.wrc.getApp

class PushNotificationFactory : PushwooshNotificationFactory() {

    override fun onGenerateNotification(p: PushMessage): Notification? {
        val notification = super.onGenerateNotification(p)
        val extras = p.toBundle()

        if (extras?.getString("type") == "epg_asset_push") {
            val id = extras.getInt("epg_asset_id")
            val shouldShow = applicationContext?.getApp()?.settingsManager?.epgAssetReminder(id.toString())
            // A null flag, from an unreachable app or settings, still shows it.
            if (shouldShow == false) {
                return null
            }
        }

        return notification
    }
}
