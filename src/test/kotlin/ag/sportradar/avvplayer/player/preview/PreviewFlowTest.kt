/*
 * Follows a live stream's preview from countdown to play. The start time is two seconds ahead on
 * the real clock, while the countdown and status polling run on a TestScheduler installed as the
 * computation scheduler. Each step therefore needs the clock advanced and the main looper idled.
 * The two queued status answers say first "not yet live", then "live", and the play button must
 * appear only after the second.
 */
package ag.sportradar.avvplayer.player.preview

import ag.sportradar.avvplayer.R
import ag.sportradar.avvplayer.config.AVVConfigParser
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PreviewFlowTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
        RxJavaPlugins.reset()
    }

    @Test
    fun countsDownToTheStartThenPollsTheStreamStatusUntilItIsLive() {
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        server.enqueue(MockResponse().setBody("""{"isLive": false, "isDelivered": false}"""))
        server.enqueue(MockResponse().setBody("""{"isLive": true, "isDelivered": false}"""))
        // The pattern keeps only whole seconds, so the parsed start lies at most 2 s ahead of now,
        // and 3 s of clock time passes it.
        val start = DateTime.now().plusSeconds(2).toString("yyyy-MM-dd'T'HH:mm:ssZ")
        val config = AVVConfigParser().parse(
            """{"videoid": 3, "isLivestream": true, "isLive": false, "isDelivered": false, "title": "Rally Sweden",
               "date": "$start", "pathToIsLive": "${server.url("/status")}"}"""
        )
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        var finished = false

        PreviewFlow(config, AVVDefaultPreviewOverlay(), object : PreviewFlow.Adapter {
            override fun getParentView(): ViewGroup = parent
            override fun onPreviewViewCreated(view: View) = parent.addView(view)
            override fun onRemovePreviewView() = parent.removeAllViews()
            override fun onPreviewFinished() {
                finished = true
            }
        }).create()
        val play = parent.findViewById<ImageView>(R.id.previewPlay)!!
        val startsIn = parent.findViewById<TextView>(R.id.previewStartsIn)!!
        assertEquals("Rally Sweden", parent.findViewById<TextView>(R.id.previewTitle)!!.text)
        assertTrue(startsIn.text.startsWith("The stream starts at"))
        assertEquals(View.GONE, play.visibility)

        // the countdown ends and the first status poll still says PRE
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        // triggerActions runs work queued at the current clock time without advancing the clock,
        // and the following idle delivers its result on the main thread.
        clock.triggerActions()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, server.requestCount)
        assertEquals(View.GONE, play.visibility)

        // a minute later the stream is live: the viewer may start it
        clock.advanceTimeBy(60, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        // The second poll, a minute later, answers "live", which shows the play button and hides
        // the start text.
        assertEquals(View.VISIBLE, play.visibility)
        assertEquals(View.GONE, startsIn.visibility)
        // Going live alone does not finish the preview; the viewer has to press play.
        assertFalse(finished)

        play.performClick()
        // A further minute with the request count still at 2 shows that no poll follows the click.
        clock.advanceTimeBy(60, TimeUnit.SECONDS)
        assertTrue(finished)
        assertEquals(0, parent.childCount)
        assertEquals(2, server.requestCount)
    }
}
