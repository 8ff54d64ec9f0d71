// Stand-in for Pushwoosh's notifications (com.pushwoosh.notification, see com/pushwoosh/Pushwoosh.kt): a push, a local
// notification, the multi-notification setting, and the factory and service extension that the app subclasses.
package com.pushwoosh.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.pushwoosh.ACTION_OPEN
import com.pushwoosh.CHANNEL_ID
import com.pushwoosh.application
import com.pushwoosh.ids
import org.json.JSONObject

/** A push: its text, its JSON custom data and any other extras it was sent with. */
class PushMessage(private val data: Bundle) {
    val message: String? get() = data.getString("message")
    val customData: String? get() = data.getString("customData")

    fun toBundle() = Bundle(data)

    /** The push as the app reads it when it is opened: its text and its custom data as "userdata". */
    internal fun toJson(): String = JSONObject().put("message", message).put("userdata", customData?.let { JSONObject(it) }).toString()
}

class LocalNotification private constructor(internal val data: Bundle, internal val delay: Int) {

    class Builder {
        private val data = Bundle()
        private var delay = 0

        fun setMessage(message: String) = apply { data.putString("message", message) }

        fun setExtras(extras: Bundle) = apply { data.putAll(extras) }

        /** In seconds. */
        fun setDelay(delay: Int) = apply { this.delay = delay }

        fun setBanner(url: String) = apply { data.putString("banner", url) }

        fun build() = LocalNotification(Bundle(data), delay)
    }
}

object PushwooshNotificationSettings {
    /** Each push gets a notification of its own; otherwise a new one replaces the last. */
    internal var multiNotificationMode = false

    @JvmStatic
    fun setMultiNotificationMode(on: Boolean) {
        multiNotificationMode = on
    }
}

/** Builds the notification of a push; its click goes to the service extension. */
open class PushwooshNotificationFactory {
    val applicationContext: Context? get() = application

    open fun onGenerateNotification(pushMessage: PushMessage): Notification? {
        val context = applicationContext ?: return null
        val open = Intent(ACTION_OPEN).setPackage(context.packageName).putExtras(pushMessage.toBundle())
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(context.applicationInfo.loadLabel(context.packageManager))
            .setContentText(pushMessage.message)
            .setContentIntent(PendingIntent.getBroadcast(context, ids.incrementAndGet(), open,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .setAutoCancel(true)
            .build()
    }
}

/** Handles the click on a push's notification: opens the app with the push as the extra PUSH_RECEIVE_EVENT. */
open class NotificationServiceExtension {
    val applicationContext: Context? get() = application

    open fun startActivityForPushMessage(message: PushMessage?) {
        val context = applicationContext ?: return
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        if (message != null) intent.putExtra("PUSH_RECEIVE_EVENT", message.toJson())
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
