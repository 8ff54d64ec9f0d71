package cyvovio.wrc.ui.player

import ag.sportradar.avvplayer.player.chromecast.AVVRemoteDeviceInfoDelegate
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.sdk.inplayer.configuration.InPlayer
import cyvovio.wrc.R
import cyvovio.wrc.await
import cyvovio.wrc.contentserver.ContentServer
import cyvovio.wrc.field
import cyvovio.wrc.waitFor
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val server = ContentServer().start().also { System.setProperty("wrc.configUrl", it.configUrl) }
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    // the player's host (PlayerViewManager) as a plain listener: no fullscreen, PIP or minimized player
    private val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlayerListener::class.java)) { _, method, _ ->
        if (method.returnType == Boolean::class.javaPrimitiveType) false else null
    } as PlayerListener

    @After
    fun tearDown() {
        server.shutdown()
        System.clearProperty("wrc.configUrl")
    }

    @Test
    fun playerViewBuildsThePlayerWithTheAppsOverlaysAndConfigUrlAndStopsAtTheLicenceCheck() {
        val view = PlayerView(activity, 5001, null, false, listener, false, false)
        activity.setContentView(view)
        waitFor { view.findViewById<TextView>(R.id.technicalMessage) != null }

        assertEquals("Error 103", view.findViewById<TextView>(R.id.technicalMessage)!!.text)
        val player = view.field("player")!!
        assertEquals(server.configUrl.replace("config.json", "video/5001/player-setting?autoplay=true&enableSeekForward=true&enableSeekBehind=true"),
            player.field("videoConfigConvertible")!!.field("configUrl"))
        val overlays = player.field("overlays")!!
        assertSame(view.playerControls, overlays.field("controls"))

        // while casting, the player shows the app's remote device overlay
        val remote = (overlays.field("remoteDeviceInfo") as AVVRemoteDeviceInfoDelegate)
            .onCreateRemoteDeviceInfoView(FrameLayout(activity), "Living Room TV")
        assertEquals("This video is playing on Living Room TV", remote.findViewById<TextView>(R.id.remoteDeviceText)!!.text)
    }

    @Test
    fun playerTokenIsEmptyWithoutAccess() {
        assertEquals("", PlayerToken(activity, 5002).get().subscribeOn(Schedulers.io()).await().values().single())

        InPlayer.Account.signUp("default", "fan@example.org", "secret1", "secret1", hashMapOf()) { _, _ -> }
        waitFor { InPlayer.Account.isAuthenticated() }
        assertEquals("", PlayerToken(activity, 5002).get().subscribeOn(Schedulers.io()).await().values().single())
    }
}
