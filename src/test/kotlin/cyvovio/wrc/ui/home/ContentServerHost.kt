package cyvovio.wrc.ui.home

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import cyvovio.wrc.app
import cyvovio.wrc.start.Host
import java.time.Duration
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app pointed at the content server on loopback, and an AppCompat activity with the app's theme to show its screens. */
abstract class ContentServerHost {
    private val host = Host()
    protected val server = host.server
    internal val app = RuntimeEnvironment.getApplication().app
    /**
     * Lazy, so the activity is built only when a test first shows something.
     */
    protected val activity: AppCompatActivity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }

    @After
    fun tearDown() = host.stop()

    protected fun <T : View> show(view: T): T = view.also { activity.setContentView(it) }

    /**
     * commitNow returns with the fragment's view created.
     */
    protected fun <T : Fragment> show(fragment: T): T = fragment.also {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
    }

    /** Runs the main looper (the views load on other threads and answer on it) until [done] holds or 5 s pass. */
    protected fun until(done: () -> Boolean) {
        // 250 rounds of 20 ms come to 5 s of looper time; the real 20 ms sleeps let background
        // threads advance. A timeout returns quietly, and the caller's assertion then fails.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(20)
        }
    }
}
