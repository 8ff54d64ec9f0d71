/*
 * Checks that app events reach both Firebase Analytics, through the shared FirebaseEvents
 * recorder, and Google Analytics, which is seen through its log tag.
 */
package cyvovio.wrc.analytics

import android.app.Activity
import cyvovio.wrc.FirebaseEvents
import cyvovio.wrc.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AnalyticsManagerTest {

    @Test
    fun eventsReachFirebaseAndGoogleAnalytics() {
        val app = RuntimeEnvironment.getApplication().app
        val firebaseEvents = FirebaseEvents.record(app)

        // Setting up an activity brings the app to the foreground, the expected source of
        // app_enter_foreground.
        Robolectric.buildActivity(Activity::class.java).setup()
        app.analyticsManager.onAppOpen()

        // Firebase logs on its own worker thread, where requests that earlier tests left running log http_request too
        val appEvents = listOf("app_enter_foreground", "app_open")
        fun logged() = firebaseEvents.filter { it in appEvents }
        // Waits up to 500 times 10 ms, 5 s in all, for both events to arrive.
        repeat(500) { if (logged().size < 2) Thread.sleep(10) }
        assertEquals(appEvents, logged())
        assertTrue(ShadowLog.getLogsForTag("GAv4").any { "&ec=app_open" in it.msg })
    }
}
