/*
 * Drives a player built on a Robolectric activity. The first test runs setup with a config URL on
 * a MockWebServer and follows it to a licence error. The second test creates the default controls
 * directly and checks the fullscreen toggle, where the player view is moved, and the hiding of the
 * controls after their delay.
 */
package ag.sportradar.avvplayer.player

import ag.sportradar.avvplayer.R
import ag.sportradar.avvplayer.config.AVVConfigParser
import ag.sportradar.avvplayer.config.AVVConfigUrl
import ag.sportradar.avvplayer.player.controls.AVVDefaultControlOverlay
import ag.sportradar.avvplayer.player.controls.AVVDefaultPlayerControlsObserver
import ag.sportradar.avvplayer.player.modes.PlayerMode
import ag.sportradar.avvplayer.player.states.AVVPlayerState
import ag.sportradar.avvplayer.player.states.AVVStateObserver
import ag.sportradar.avvplayer.player.states.InitState
import ag.sportradar.avvplayer.player.states.StateError
import ag.sportradar.avvplayer.player.ui.OverlayType
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AVVPlayerTest {
    private val server = MockWebServer()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        .apply { setTheme(R.style.Theme_AppCompat_Light_NoActionBar) }
    private val container = FrameLayout(activity).also { activity.setContentView(it) }
    /**
     * The player is built into the container that the activity shows as its content.
     */
    private val player = AVVPlayerBuilder(activity).setPlayerContainer(container).build()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun setupEndsAtTheLicenceCheckAndShowsTheErrorOverlay() {
        server.enqueue(MockResponse().setBody("""{"videoid": 1, "streamUrl": "https://cdn.test/1.m3u8"}"""))
        val states = mutableListOf<AVVPlayerState>()
        player.addStateObserver(object : AVVStateObserver {
            override fun onStateChanged(state: AVVPlayerState) {
                states.add(state)
            }
        })

        // The licence check comes before the config load, so the response enqueued above is never
        // requested.
        player.setup(AVVConfigUrl(server.url("/video/1/player-setting").toString()))
        // Idling the main looper runs the work that setup posted, including the state changes the
        // observer collects.
        shadowOf(Looper.getMainLooper()).idle()

        // Exactly one error state is expected, carrying internal code 103.
        val error = states.filterIsInstance<StateError>().single().error
        assertEquals(103, error.internalErrorCode)
        assertTrue(player.controlLayers().isLayerVisible(OverlayType.ERROR))
        val technicalText = container.findViewById<TextView>(R.id.technicalMessage)!!
        // The technical message is clicked before its text is read.
        technicalText.performClick()
        assertTrue(technicalText.text.toString(), technicalText.text.contains("No valid licence found"))

        // reloading does not pass the licence check: the config is never requested
        container.findViewById<TextView>(R.id.reloadButton)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After the reload the init state is back at READY_TO_INITIALIZE, and the server still has
        // no requests.
        assertEquals(InitState.READY_TO_INITIALIZE, player.currentStates().currentInitState)
        assertEquals(0, server.requestCount)
    }

    @Test
    fun theControlsToggleBetweenInlineAndPresentationAndHideAfterTheirDelay() {
        val config = AVVConfigParser().parse("""{"videoid": 1, "controlBarHideDelay": 2}""")
        val shown = mutableListOf<Boolean>()
        player.addPlayerControlsObserver(object : AVVDefaultPlayerControlsObserver() {
            override fun onControlVisibilityChanged(visible: Boolean) {
                shown.add(visible)
            }
        })
        // The binding gets the config before the controls are created from it, so the hide delay
        // of 2 seconds applies.
        player.getControlBinding().setConfig(config)
        val controls = AVVDefaultControlOverlay()
            .onCreateControls(container, player.getControlBinding(), player.controlMedia(), player.controlMode(), config)
        val fullscreen = controls.findViewById<ImageView>(R.id.fullscreenButton)!!
        val playerView = player.controlLayers() as View
        // The button starts with the enter icon because its state reads the current mode, which is
        // inline.
        assertEquals(R.drawable.ic_avv_fullscreen_enter, shadowOf(fullscreen.drawable).createdFromResId)

        fullscreen.performClick()
        assertEquals(PlayerMode.PRESENTATION, player.currentStates().currentModeState)
        // In presentation mode the player view is moved into the activity's content view.
        assertEquals(R.id.contentview, (playerView.parent as View).id)
        assertEquals(R.drawable.ic_avv_fullscreen_exit, shadowOf(fullscreen.drawable).createdFromResId)

        fullscreen.performClick()
        assertEquals(PlayerMode.INLINE, player.currentStates().currentModeState)
        // Back in inline mode the player view returns to the container it was built with.
        assertSame(container, playerView.parent)

        // Three seconds pass the 2-second hide delay, so the controls report shown and then
        // hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(listOf(true, false), shown)
    }
}
