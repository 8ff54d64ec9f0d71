/*
 * Checks the JavaScript bridge's startVideo. It is called from a background thread, as a web page
 * calls it, and the test expects exactly one videoItemClick event. That event must come from the
 * valid JSON call, carrying its id and the access level derived from its payment.
 */
package cyvovio.wrc.ui.webview

import cyvovio.wrc.io.pojo.Video
import cyvovio.wrc.ui.home.ContentServerHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebViewTest : ContentServerHost() {

    @Test
    fun thePagesStartVideoCallEmitsTheVideoOnTheMainThread() {
        val videos = app.videoItemClick.test()
        val js = WRCAppJSInterface(activity)
        // a page calls in on the web view's JavaScript thread
        Thread {
            // This call must not throw; otherwise the thread would end before the second call and
            // no video would arrive.
            js.startVideo("not json")
            js.startVideo("""{"id":5004,"config":{"payment":{"id":3,"name":"pay"}}}""")
        }.apply { start(); join() }

        // The event is delivered on the main thread, so the test polls until one is recorded.
        until { videos.valueCount() > 0 }
        // Payment name "pay" maps to AccessAuthorization.Pay. A single value shows that the
        // non-JSON call emitted nothing.
        assertEquals(listOf(5004 to Video.AccessAuthorization.Pay), videos.values().map { it.id to it.accessLevel() })
    }
}
