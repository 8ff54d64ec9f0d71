// Stand-in for the Pushwoosh push service (com.pushwoosh; Pushwoosh 5 and later is not served): only the members the
// app calls. Registering and the device's tags are kept in the stand-in's own preferences, as the service keeps them
// for the device; like the service, the tag calls need a network and answer with an error without one. A push reaches
// the app as the broadcast com.pushwoosh.RECEIVE (extras: "message", "customData" = the push's JSON data, anything
// else): PushReceiver hands it to the notification factory, and the notification's click to the service extension,
// that the manifest names (meta-data com.pushwoosh.notification_factory, com.pushwoosh.notification_service_extension).
package com.pushwoosh

import android.app.ActivityThread
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import com.pushwoosh.notification.LocalNotification
import com.pushwoosh.notification.NotificationServiceExtension
import com.pushwoosh.notification.PushMessage
import com.pushwoosh.notification.PushwooshNotificationFactory
import com.pushwoosh.notification.PushwooshNotificationSettings
import com.pushwoosh.tags.TagsBundle
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray

internal const val ACTION_RECEIVE = "com.pushwoosh.RECEIVE"
internal const val ACTION_OPEN = "com.pushwoosh.OPEN"
internal const val CHANNEL_ID = "pushwoosh"

internal val application: Context get() = ActivityThread.currentApplication()
internal val ids = AtomicInteger()

fun interface Callback<T> {
    fun process(result: Result<T>)
}

class Result<T>(val data: T?, val exception: Exception?) {
    val isSuccess: Boolean get() = exception == null
}

class Pushwoosh private constructor() {
    private val prefs get() = application.getSharedPreferences("pushwoosh", Context.MODE_PRIVATE)

    internal val isRegistered get() = prefs.getBoolean("registered", false)

    fun registerForPushNotifications() {
        prefs.edit().putBoolean("registered", true).apply()
    }

    /** The notification arrives as a push after its delay. */
    fun scheduleLocalNotification(notification: LocalNotification) {
        val push = Intent(ACTION_RECEIVE).setPackage(application.packageName).putExtras(notification.data)
        Handler(Looper.getMainLooper()).postDelayed({ application.sendBroadcast(push) }, notification.delay * 1000L)
    }

    fun setTags(tags: TagsBundle, callback: Callback<Unit>) {
        callback.process(online {
            prefs.edit().apply { tags.lists.forEach { (name, list) -> putString("tag.$name", JSONArray(list).toString()) } }.apply()
        })
    }

    fun getTags(callback: Callback<TagsBundle>) {
        callback.process(online {
            val builder = TagsBundle.Builder()
            prefs.all.filterKeys { it.startsWith("tag.") }.forEach { (key, value) ->
                val list = JSONArray(value as String)
                builder.putList(key.removePrefix("tag."), List(list.length()) { list.getString(it) })
            }
            builder.build()
        })
    }

    @Suppress("DEPRECATION")
    private fun <T> online(call: () -> T): Result<T> {
        val network = (application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        return if (network?.isConnected == true) Result(call(), null) else Result(null, IOException("No network"))
    }

    companion object {
        private val instance = Pushwoosh()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** Receives a push (shown through the app's notification factory) and a notification's click (to its service extension). */
class PushReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val message = PushMessage(intent.extras ?: Bundle())
        if (intent.action == ACTION_OPEN) {
            appClass(context, "com.pushwoosh.notification_service_extension", NotificationServiceExtension::class.java)
                .startActivityForPushMessage(message)
        } else if (Pushwoosh.getInstance().isRegistered) {
            val notification = appClass(context, "com.pushwoosh.notification_factory", PushwooshNotificationFactory::class.java)
                .onGenerateNotification(message) ?: return
            val manager = NotificationManagerCompat.from(context)
            manager.createNotificationChannel(NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.applicationInfo.loadLabel(context.packageManager)).build())
            manager.notify(if (PushwooshNotificationSettings.multiNotificationMode) ids.incrementAndGet() else 0, notification)
        }
    }

    private fun <T> appClass(context: Context, key: String, base: Class<T>): T {
        val name = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.getString(key)
        return base.cast(if (name != null) Class.forName(name).newInstance() else base.newInstance())
    }
}
