package cyvovio.wrc.ui.push

import com.pushwoosh.notification.NotificationServiceExtension
import com.pushwoosh.notification.PushMessage
import cyvovio.wrc.getApp

class PushNotificationServiceExtension : NotificationServiceExtension() {

    override fun startActivityForPushMessage(m: PushMessage?) {
        if (m != null) {
            val hash = m.message
            val media = m.customData

            if (hash != null && media != null) {
                applicationContext?.getApp()?.analyticsManager?.onPushNotificationClick(hash, media)
            }
        }

        super.startActivityForPushMessage(m)
    }
}
