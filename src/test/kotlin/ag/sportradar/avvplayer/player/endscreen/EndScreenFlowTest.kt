/*
 * Drives an end screen through its countdown to the next video on simulated time. The config comes
 * from a mock server, and its related list names one video. The computation scheduler is swapped
 * for a test clock and io work runs inline. So the countdown moves only when the test advances the
 * clock, and main-looper work runs only when the looper is idled. The Adapter records what the
 * flow hands to onPlayStream, and the second queued response answers the request for the next
 * video's config.
 */
package ag.sportradar.avvplayer.player.endscreen

import ag.sportradar.avvplayer.R
import ag.sportradar.avvplayer.config.AVVConfigUrl
import ag.sportradar.avvplayer.config.AVVPlayerConfigConvertible
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EndScreenFlowTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
        // Restores RxJava's default schedulers so that the test clock and the inline io handler do
        // not carry over into later tests.
        RxJavaPlugins.reset()
    }

    @Test
    fun countsDownThenPlaysTheNextVideosConfig() {
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // io work runs synchronously on the calling thread, so the network calls finish before the
        // statement that started them returns.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        server.enqueue(MockResponse().setBody(
            """{"videoid": 987654, "title": "Stage 1", "endscreen": {"enabled": true, "countdown": true,
               "countdownTime": 3, "related": [{"id": 123456, "title": "Stage 2", "image": ""}]}}"""))
        server.enqueue(MockResponse().setBody("""{"videoid": 123456}"""))
        val config = AVVConfigUrl(server.url("/video/987654/player-setting").toString()).asPlayerConfig().blockingGet()
        Robolectric.setupContentProvider(PicassoProvider::class.java) // Picasso takes its context from it
        val parent = FrameLayout(RuntimeEnvironment.getApplication()).apply { layout(0, 0, 500, 280) }
        var next: AVVPlayerConfigConvertible? = null

        EndScreenFlow(config, AVVDefaultEndScreenOverlay(), object : EndScreenFlow.Adapter {
            override fun getParentView(): ViewGroup = parent
            override fun onRemoveEndScreenView() = parent.removeAllViews()
            override fun onReplayStream() = Unit
            override fun onEndScreenViewCreated(view: View) = parent.addView(view)
            override fun onPlayStream(configConvertible: AVVPlayerConfigConvertible?) {
                next = configConvertible
            }
        }).create()

        // With countdownTime 3, one elapsed second leaves 2, which is the number the countdown
        // text is expected to show below.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        val nextVideoFrame = parent.findViewById<ViewGroup>(R.id.nextVideoFrame)!!
        assertEquals("Stage 2", nextVideoFrame.findViewById<TextView>(R.id.relatedVideoTitle)!!.text)
        assertEquals("Next video starts in 2 s", parent.findViewById<TextView>(R.id.countdownText)!!.text)
        assertNull(next)

        // The remaining 2 s end the countdown: the flow removes its view through the adapter and
        // passes on the related video with id 123456.
        clock.advanceTimeBy(2, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, parent.childCount)
        assertEquals(123456, next!!.asPlayerConfig().blockingGet().videoId)
        // The first request is the initial config load. The second is for the next video, at the
        // same path pattern with the related id in place of 987654.
        server.takeRequest()
        assertEquals("/video/123456/player-setting", server.takeRequest().path)
    }
}
