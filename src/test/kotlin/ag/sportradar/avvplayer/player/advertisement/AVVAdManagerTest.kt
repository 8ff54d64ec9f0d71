/*
 * Tests AVVAdManager with a stub overlay that starts every ad as soon as its view is created and
 * records the ad URLs. The first test feeds ID3 metadata and checks the trigger request, the slot
 * that plays, the ad states and the ad layer. The second test runs the mid-roll timer on the main
 * looper and checks that play time is counted across an ad break. The test calls the stored
 * overlay listener to finish an ad.
 */
package ag.sportradar.avvplayer.player.advertisement

import ag.sportradar.avvplayer.config.AVVConfigParser
import ag.sportradar.avvplayer.player.ui.AVVPlayerView
import ag.sportradar.avvplayer.player.ui.OverlayType
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.id3.PrivFrame
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AVVAdManagerTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
        // The I/O scheduler handler set by a test is reset here, so it does not reach later tests.
        RxJavaPlugins.reset()
    }

    /** Plays each ad at once; the test ends it. */
    private class AdOverlay : AVVAdvertisementOverlayDelegate {
        val played = mutableListOf<String>()
        /**
         * listener and ad hold the most recently created ad, which the test passes back to
         * onAdFinish.
         */
        lateinit var listener: AVVAdOverlayListener
        lateinit var ad: AVVAdvertisement

        override fun onCreateAdView(parent: ViewGroup, ad: AVVAdvertisement, group: AdGroup, listener: AVVAdOverlayListener): View {
            played.add(ad.url)
            this.listener = listener
            this.ad = ad
            // The start is reported from inside onCreateAdView, so an ad counts as started the
            // moment its view exists.
            listener.onAdStart(group, ad)
            return View(parent.context)
        }

        override fun destroy() = Unit
        override fun adIsPlaying() = false
        override fun pauseAd() = Unit
        override fun resumeAd() = Unit
    }

    @Test
    fun anId3EventTriggersTheMidRollsItsSlotsName() {
        // With the I/O scheduler replaced by trampoline, the trigger request runs on the calling
        // thread, and one idle of the main looper finishes the chain.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        server.enqueue(MockResponse().setBody(
            """{"activeSlots": 1, "trigger": {"slots": [{"id": "m1", "url": "https://ads.test/vast/1"},
               {"id": "m2", "url": "https://ads.test/vast/2"}]}}"""))
        val config = AVVConfigParser().parse(
            """{"videoid": 1, "advertisement": {"enabled": true, "adTriggerUrl": "${server.url("/trigger?event=")}"}}""")
        val playerView = AVVPlayerView(RuntimeEnvironment.getApplication()).apply { createEmptyLayers() }
        val overlay = AdOverlay()
        val states = mutableListOf<AdState.State>()
        val manager = AVVAdManager(config.advertisement, playerView, overlay).apply {
            midRollListener = object : AVVAdvertisementListener {
                override fun onAdStateChanged(adState: AdState) {
                    states.add(adState.state)
                }

                override fun onNoAdsForGroup(group: AdGroup) = Unit
            }
        }

        // Two TXXX frames with type "event" and name "goal 1" make up a trigger, and the name
        // becomes "goal+1" in the request.
        manager.onMetadata(Metadata(TextInformationFrame("TXXX", "type", "event"), TextInformationFrame("TXXX", "name", "goal 1")))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("/trigger?event=goal+1", server.takeRequest().path)
        // Of the two slots returned, only the first plays, in line with the activeSlots of 1.
        assertEquals(listOf("https://ads.test/vast/1"), overlay.played)
        assertTrue(playerView.isLayerVisible(OverlayType.ADVERTISEMENT))
        overlay.listener.onAdFinish(AdGroup.MID_ROLL, overlay.ad)
        // The mid-roll listener saw STARTED when the view was created and FINISHED when the test
        // ended the ad. The ad layer is hidden again.
        assertEquals(listOf(AdState.State.STARTED, AdState.State.FINISHED), states)
        assertFalse(playerView.isLayerVisible(OverlayType.ADVERTISEMENT))

        // other ID3 tags and frames of other kinds trigger nothing
        manager.onMetadata(Metadata(PrivFrame("owner", ByteArray(1)), TextInformationFrame("TXXX", "type", "chapter"), TextInformationFrame("TXXX", "name", "x")))
        // The request count stays at 1, so the second metadata made no trigger request.
        assertEquals(1, server.requestCount)
    }

    @Test
    fun midRollsPlayAtTheirSecondsOfPlayCountedAcrossTheAdBreak() {
        val config = AVVConfigParser().parse(
            """{"videoid": 1, "advertisement": {"enabled": true, "invideos": [{"id": "m1", "url": "https://ads.test/vast/1", "time": 1},
               {"id": "m2", "url": "https://ads.test/vast/2", "time": 5}]}}""")
        val overlay = AdOverlay()
        val manager = AVVAdManager(config.advertisement, AVVPlayerView(RuntimeEnvironment.getApplication()).apply { createEmptyLayers() }, overlay)
        val looper = shadowOf(Looper.getMainLooper())

        // The mid-roll at time 1 plays after one second of idling.
        manager.startMidRollAdTimer()
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("https://ads.test/vast/1"), overlay.played)

        // the player starts the timer again once the ad has ended: seconds 2, 3 and 4 pass before the second mid-roll
        overlay.listener.onAdFinish(AdGroup.MID_ROLL, overlay.ad)
        // Ending the ad does not restart the count by itself; resume does.
        manager.resume()
        looper.idleFor(Duration.ofSeconds(2))
        // Two seconds after resume, the mid-roll at time 5 has not played.
        assertEquals(1, overlay.played.size)
        looper.idleFor(Duration.ofSeconds(1))
        // One more second brings the second mid-roll.
        assertEquals(listOf("https://ads.test/vast/1", "https://ads.test/vast/2"), overlay.played)
    }
}
