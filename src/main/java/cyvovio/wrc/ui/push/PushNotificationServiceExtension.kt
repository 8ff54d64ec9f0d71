/*
 * Reports a tapped push, with its text and custom data, to the analytics manager, then hands it to
 * the default Pushwoosh handling; messages lacking either field are only forwarded.
 */
package cyvovio.wrc.ui.push

import com.pushwoosh.notification.NotificationServiceExtension
import com.pushwoosh.notification.PushMessage
import cyvovio.wrc.getApp

class PushNotificationServiceExtension : NotificationServiceExtension() {

    override fun startActivityForPushMessage(m: PushMessage?) {
        if (m != null) {
            val message = m.message
            val customData = m.customData

            if (message != null && customData != null) {
                applicationContext?.getApp()?.analyticsManager?.onPushNotificationClick(message, customData)
            }
        }

        super.startActivityForPushMessage(m)
    }
}
