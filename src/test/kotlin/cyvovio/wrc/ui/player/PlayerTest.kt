/*
 * Tests PlayerView and PlayerToken against the content server. The view is shown, and the test
 * waits until it puts up its technical message. Through the `field` reflection helper it then
 * reads the built player's config URL, its controls and its remote-device overlay. The token tests
 * run PlayerToken on the io scheduler and expect an empty string both before an account exists and
 * after one is made without a purchase.
 */
package cyvovio.wrc.ui.player

import ag.sportradar.avvplayer.player.chromecast.AVVRemoteDeviceInfoDelegate
import android.widget.FrameLayout
import android.widget.TextView
import com.sdk.inplayer.configuration.InPlayer
import cyvovio.wrc.R
import cyvovio.wrc.await
import cyvovio.wrc.ui.home.ContentServerHost
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerTest : ContentServerHost() {

    // the player's host (PlayerViewManager) as a plain listener: no fullscreen, PIP or minimized player
    private val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlayerListener::class.java)) { _, method, _ ->
        if (method.returnType == Boolean::class.javaPrimitiveType) false else null
    } as PlayerListener

    @Test
    fun playerViewBuildsThePlayerWithTheAppsOverlaysAndConfigUrlAndStopsAtTheLicenceCheck() {
        // 5001 is the video id that shows up in the expected config URL below.
        val view = PlayerView(activity, 5001, null, false, listener, false, false)
        show(view)
        // The technical message view only exists once the player has stopped, so waiting for it
        // marks the end of the build.
        until { view.findViewById<TextView>(R.id.technicalMessage) != null }

        assertEquals("Error 103", view.findViewById<TextView>(R.id.technicalMessage)!!.text)
        val player = view.field("player")!!
        // The expected URL comes from the server's config URL, with "config.json" replaced by the
        // video path. For example, ".../config.json" becomes
        // ".../video/5001/player-setting?autoplay=true&enableSeekForward=true&enableSeekBehind=true".
        assertEquals(server.configUrl.replace("config.json", "video/5001/player-setting?autoplay=true&enableSeekForward=true&enableSeekBehind=true"),
            player.field("videoConfigConvertible")!!.field("configUrl"))
        val overlays = player.field("overlays")!!
        // assertSame needs the overlays to hold the very controls instance the view exposes, not
        // an equal one.
        assertSame(view.playerControls, overlays.field("controls"))

        // while casting, the player shows the app's remote device overlay
        val remote = (overlays.field("remoteDeviceInfo") as AVVRemoteDeviceInfoDelegate)
            .onCreateRemoteDeviceInfoView(FrameLayout(activity), "Living Room TV")
        assertEquals("This video is playing on Living Room TV", remote.findViewById<TextView>(R.id.remoteDeviceText)!!.text)
    }

    @Test
    fun playerTokenIsEmptyWithoutAccess() {
        // The request runs on the io scheduler, and await blocks until it ends; the single value
        // must be the empty string.
        assertEquals("", PlayerToken(activity, 5002).get().subscribeOn(Schedulers.io()).await().values().single())

        InPlayer.accounts.createAccount("Fan", "fan@example.org", "secret1", "secret1", hashMapOf())
        // Signing in without a purchase still gives no token.
        assertEquals("", PlayerToken(activity, 5002).get().subscribeOn(Schedulers.io()).await().values().single())
    }

    /**
     * getDeclaredField finds only fields declared on the object's own runtime class, not inherited
     * ones, and it throws when the name is missing.
     */
    private fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
}
