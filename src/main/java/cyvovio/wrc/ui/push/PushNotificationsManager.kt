/*
 * Keeps Pushwoosh channel subscriptions and local EPG reminders in step with app settings.
 * Subscriptions live remotely in one list tag of per-language keys. Reads map the keys back to
 * Push.Channel values, and writes map channels to keys for the current device language. Each read
 * and write is a Single wrapped around a Pushwoosh callback. Reminders are delayed local
 * notifications whose asset ids are also recorded in the settings manager.
 */
package cyvovio.wrc.ui.push

import android.content.Context
import androidx.core.os.bundleOf
import com.pushwoosh.Pushwoosh
import com.pushwoosh.notification.LocalNotification
import com.pushwoosh.notification.PushwooshNotificationSettings
import com.pushwoosh.tags.TagsBundle
import io.reactivex.Single
import cyvovio.wrc.config.Push
import cyvovio.wrc.getApp
import cyvovio.wrc.io.pojo.Epg
import org.joda.time.DateTime
import java.util.Locale

class PushNotificationsManager(context: Context) {
    private val settingsManager = context.getApp().settingsManager

    fun initProvider() {
        val pushwoosh = Pushwoosh.getInstance()
        pushwoosh.registerForPushNotifications()
        PushwooshNotificationSettings.setMultiNotificationMode(true)

        // A reset subscribes to every channel. The flag is cleared only on success, so a failed
        // call is retried on the next start, and errors are swallowed.
        if (settingsManager.resetPushNotifications) {
            sendSubscribedChannels(Push.Channel.values().asList())
                    .subscribe({ settingsManager.resetPushNotifications = false }, {})
        } else if (Locale.getDefault().language != settingsManager.pushLanguage) {
            // After a language change, the current channels are re-sent so their keys match the
            // new language. The stored language updates only on success.
            getSubscribedChannels()
                    .flatMap { sendSubscribedChannels(it) }
                    .subscribe({ settingsManager.pushLanguage = Locale.getDefault().language }, {})
        }
    }

    fun createReminder(epgAsset: Epg.Asset) {
        val image = epgAsset.alternative.image?.get("480x270") ?: epgAsset.content.image?.get("400x225")
        // This is the delay in whole seconds until the programme starts. For example, a start
        // 90,500 ms away gives 90, and a past start gives a negative value.
        val time = (epgAsset.start.minus(DateTime.now().millis).millis / 1000).toInt()

        val notification = LocalNotification.Builder()
                .setMessage(epgAsset.alternative.title)
                .setExtras(bundleOf("type" to "epg_asset_push", "epg_asset_id" to epgAsset.id))
                .setDelay(time)

        if (image != null) {
            notification.setBanner(image)
        }

        Pushwoosh.getInstance().scheduleLocalNotification(notification.build())
        // The factory reads this entry when the notification arrives. removeReminder changes only
        // this entry, not the scheduled notification.
        settingsManager.addEpgAssetReminder(epgAsset.id.toString())
    }

    fun removeReminder(epgAsset: Epg.Asset) {
        settingsManager.removeEpgAssetReminder(epgAsset.id.toString())
    }

    fun hasReminder(epgAsset: Epg.Asset): Boolean {
        return settingsManager.epgAssetReminder(epgAsset.id.toString())
    }

    fun changeSubscription(channel: Push.Channel, subscribe: Boolean): Single<Boolean> {
        // The whole list is fetched, edited and sent back, because the tag is written as a single
        // value.
        return getSubscribedChannels().flatMap {
            val channels = it.toMutableList()

            if (subscribe) {
                channels.add(channel)
            } else {
                channels.remove(channel)
            }

            sendSubscribedChannels(channels)
        }
    }

    private fun sendSubscribedChannels(channels: List<Push.Channel>): Single<Boolean> {
        val language = Locale.getDefault().language
        // A channel with no key for the device language falls back to its default key.
        val keys = channels.map { it.languages[language] ?: it.default }
        return sendSubscribedChannelKeys(keys)
    }

    private fun sendSubscribedChannelKeys(channels: List<String>): Single<Boolean> {
        return Single.create<Boolean> { s ->
            if (s.isDisposed) return@create

            val bundle = TagsBundle.Builder()
                    .putList("WorldRX", channels)
                    .build()

            val pushwoosh = Pushwoosh.getInstance()
            pushwoosh.setTags(bundle) {
                val exception = it.exception
                if (s.isDisposed) return@setTags

                // A result that is neither successful nor carries an exception emits nothing,
                // leaving the Single pending.
                when {
                    it.isSuccess && exception == null -> s.onSuccess(true)
                    exception != null -> s.tryOnError(exception)
                }
            }
        }
    }

    fun getSubscribedChannels(): Single<List<Push.Channel>> {
        return getSubscribedChannelKeys().map {
            val subscribedChannels = mutableListOf<Push.Channel>()

            it.forEach { key ->
                val channel = Push.Channel.values().find { channel ->
                    channel.languages.values.contains(key) || channel.default == key
                }

                if (channel != null) {
                    subscribedChannels.add(channel)
                }
            }

            subscribedChannels
        }
    }

    private fun getSubscribedChannelKeys(): Single<List<String>> {
        return Single.create<List<String>> { s ->
            if (s.isDisposed) return@create

            val pushwoosh = Pushwoosh.getInstance()
            pushwoosh.getTags {
                val data = it.data
                val exception = it.exception
                if (s.isDisposed) return@getTags

                when {
                    // A missing tag reads as an empty list, and data takes precedence over an
                    // exception.
                    data != null -> s.onSuccess(data.getList("WorldRX") ?: emptyList())
                    exception != null -> s.tryOnError(exception)
                }
            }
        }
    }
}
