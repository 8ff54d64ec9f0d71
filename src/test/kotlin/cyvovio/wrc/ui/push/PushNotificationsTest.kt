/*
 * Robolectric tests of the app's push manager using the Pushwoosh SDK, with no content server. The
 * tags are read back through Pushwoosh to check which channels are subscribed, and the language
 * sets the news tag's suffix. The settings checkboxes add and remove tags, and one is put back
 * when the change is refused without a network. Pushes and EPG reminders become notifications, and
 * tapping one logs an analytics event. The after method restores the default locale and the RxJava
 * scheduler hooks.
 */
package cyvovio.wrc.ui.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import com.pushwoosh.Pushwoosh
import cyvovio.wrc.FirebaseEvents
import cyvovio.wrc.R
import cyvovio.wrc.app
import cyvovio.wrc.config.Push
import cyvovio.wrc.io.pojo.Epg
import cyvovio.wrc.ui.settings.SettingsFragment
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.time.Duration
import java.util.Locale
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushNotificationsTest {
    private val app = RuntimeEnvironment.getApplication().app
    private val locale = Locale.getDefault()

    @After
    fun restore() {
        Locale.setDefault(locale)
        RxJavaPlugins.reset()
    }

    /**
     * The helper relies on getTags calling back before it returns; if the callback came later, the
     * result would be null.
     */
    private fun tags(): List<String>? {
        var tags: List<String>? = null
        Pushwoosh.getInstance().getTags { tags = it.data?.getList(Push.tag) }
        return tags
    }

    @Test
    fun firstRunSubscribesEveryChannelForTheLanguageAndALanguageChangeResendsThem() {
        // The language changes only the news tag; the videos and live tags have no suffix.
        Locale.setDefault(Locale.FRENCH)
        app.pushNotificationsManager.initProvider()
        assertEquals(listOf("WORLDRX_NEWS_FR", "WORLDRX_VIDEOS", "WORLDRX_LIVE"), tags())

        // Calling initProvider again under Spanish replaces NEWS_FR with NEWS_ES and leaves the
        // other tags as they were.
        Locale.setDefault(Locale("es"))
        app.pushNotificationsManager.initProvider()
        assertEquals(listOf("WORLDRX_NEWS_ES", "WORLDRX_VIDEOS", "WORLDRX_LIVE"), tags())
    }

    @Test
    fun untickingAChannelInSettingsRemovesItsTagAndARefusedChangePutsTheBoxBack() {
        // With trampoline, io work runs inline on the calling thread, so a tag change is done once
        // the click and the looper idle return; restore resets this hook.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        app.pushNotificationsManager.initProvider()
        val activity = Robolectric.setupActivity(AppCompatActivity::class.java)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, SettingsFragment()).commitNow()
        // Idling runs the tasks the fragment has queued, so the checkboxes are bound before they
        // are read.
        val looper = shadowOf(Looper.getMainLooper()).apply { idle() }
        // Each channel's row carries its Push.Channel value as a view tag, and its checkbox sits
        // inside that row.
        val box = { channel: Push.Channel ->
            activity.findViewById<View>(android.R.id.content)!!.findViewWithTag<View>(channel)!!.findViewById<CheckBox>(R.id.checkbox)!!
        }
        assertTrue(Push.Channel.values().all { box(it).isChecked })

        box(Push.Channel.VIDEO).performClick()
        looper.idle()
        assertFalse(box(Push.Channel.VIDEO).isChecked)
        // Unticking VIDEO drops only WORLDRX_VIDEOS. The news tag is EN under the test's default
        // locale.
        assertEquals(listOf("WORLDRX_NEWS_EN", "WORLDRX_LIVE"), tags())

        // With no active network the change to LIVE is refused, so after the click the box is
        // ticked again.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        box(Push.Channel.LIVE).performClick()
        looper.idle()
        assertTrue(box(Push.Channel.LIVE).isChecked)
    }

    @Test
    fun aPushIsBuiltByTheAppsFactoryAndItsClickGoesToTheAppsExtension() {
        app.pushNotificationsManager.initProvider()

        // two EPG reminders, one of them removed: the factory drops its notification
        val start = DateTime.now().plusSeconds(60)
        // The two assets, "Heat 1" and "Heat 2", both start 60 s from now and last one hour.
        val reminders = (1..2).map {
            Epg.Asset(it, start, start.plusHours(1), 0, 0, 3600, Epg.Alternative("Heat $it", null, null),
                Epg.Content(it, "Heat $it", null, null, null, null), 0)
        }
        reminders.forEach { app.pushNotificationsManager.createReminder(it) }
        app.pushNotificationsManager.removeReminder(reminders[1])
        // The broadcast is limited to the app's package with the Pushwoosh receive action, so the
        // app's receiver builds the "Live now" notification.
        app.sendBroadcast(Intent("com.pushwoosh.RECEIVE").setPackage(app.packageName)
            .putExtra("message", "Live now").putExtra("customData", """{"pushType":"3"}"""))
        // Moving the looper clock 60 s forward reaches the reminders' start time, so the "Heat 1"
        // notification is in place for the check below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))

        // Notifications are keyed by their text, so two with the same text would count as one.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .associateBy { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() }
        // "Heat 2" is missing because its reminder was removed before it came due.
        assertEquals(setOf("Live now", "Heat 1"), notifications.keys)

        val firebaseEvents = FirebaseEvents.record(app)
        // Sending the content intent stands for the user's tap; the event may be logged off the
        // main thread, hence the polling below.
        notifications.getValue("Live now").contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        // The loop sleeps up to 500 × 10 ms = 5 s, and once the event is present it only checks
        // again without sleeping.
        repeat(500) { if ("push_notification_click" !in firebaseEvents) Thread.sleep(10) }
        assertTrue("push_notification_click" in firebaseEvents)
    }
}
