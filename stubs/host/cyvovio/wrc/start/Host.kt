// Stand-in for the host of a start, shared by the README's start command (StartApp) and the tests: the content
// server stand-in on loopback with the app's URL settings pointed at it, then the manifest's launcher activity started
// in Robolectric and followed, as the system would, into each activity it starts.
package cyvovio.wrc.start

import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.os.Looper
import com.squareup.picasso.PicassoProvider
import cyvovio.wrc.contentserver.ContentServer
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class Host {
    val server = ContentServer().start()
    private val started = mutableListOf<Activity>()

    init {
        System.setProperty("wrc.configUrl", server.configUrl)
        System.setProperty("wrc.sponsorLogoUrl", server.configUrl.removeSuffix("config.json"))
        Robolectric.setupContentProvider(PicassoProvider::class.java) // Picasso takes its context from it
    }

    /** Starts the launcher activity, as a tap on the app's icon (or on a push, with its [extras]) does. */
    fun launch(extras: Intent.() -> Unit = {}): Activity {
        val app = RuntimeEnvironment.getApplication()
        return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply(extras))
    }

    /** Runs the main looper until an activity that [from] started, of type [T], shows; it starts it. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        var intent: Intent? = null
        until { shadowOf(from).nextStartedActivity?.also { intent = it } != null }
        return type.cast(start(intent ?: throw AssertionError("${from.javaClass.simpleName} started no activity")))
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            .also { started += it }

    /**
     * Runs the main looper (the app loads on other threads and answers on it) and draws the windows, as the display
     * does each frame (what moves as it is drawn, e.g. a drawer, moves on), until [done] holds; fails after 10 s.
     */
    fun until(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            started.filterNot { it.isDestroyed }.forEach { it.window.decorView.draw(Canvas()) }
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("The app did not get there in 10 s")
    }

    fun stop() {
        server.shutdown()
        System.clearProperty("wrc.configUrl")
        System.clearProperty("wrc.sponsorLogoUrl")
    }
}
