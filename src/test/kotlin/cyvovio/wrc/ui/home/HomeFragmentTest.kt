/*
 * Robolectric tests of the home fragment, shown in an activity 1000 dp wide and fed by the
 * loopback content server. Each test polls the main looper with `until` until the teaser pager,
 * news row and daily-videos row hold items, then checks their titles, the teaser indicator, the
 * daily reload on reattach, the top-videos row that appears once the user has the purchase, and
 * the click streams. The views are lazy, so the fragment is shown the first time a test touches
 * `home`, and every later lookup goes through it.
 */
package cyvovio.wrc.ui.home

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.sdk.inplayer.configuration.InPlayer
import com.viewpagerindicator.LinePageIndicator
import cyvovio.wrc.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp")
class HomeFragmentTest : ContentServerHost() {
    /**
     * The first access adds a new HomeFragment to the activity; `teasers` and `row` both read
     * through this view, so it is created once per test.
     */
    private val home by lazy { show(HomeFragment()).requireView() }
    private val teasers by lazy { home.requireViewById<ViewPager>(R.id.viewPager) }

    private fun title(item: View) = item.requireViewById<TextView>(R.id.title).text.toString()

    /**
     * Only children that are laid out count, so the result is what is on screen at that moment,
     * not all of the adapter's data.
     */
    private fun titles(list: ViewGroup) = list.children.map(::title).toList()

    /**
     * Each row id names a container, and the items sit in the RecyclerView inside it.
     */
    private fun row(id: Int) = home.requireViewById<View>(id).requireViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Draws the indicator on a Canvas that only records each drawLine call, with true when the
     * paint is white, giving one entry per page line. With three teasers and page 2 current, the
     * result is [false, false, true].
     */
    private fun markedLines(): List<Boolean> = mutableListOf<Boolean>().also { lines ->
        home.requireViewById<LinePageIndicator>(R.id.teaserIndicator).draw(object : Canvas() {
            override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) {
                lines += paint.color == Color.WHITE
            }
        })
    }

    @Test
    fun showsTheTeasersWithTheirIndicatorTheNewsTheyLeaveAndTheDailyVideos() {
        val news = listOf("Hansen: \"We had the pace\"", "Hansen brothers shine in Catalunya", "The 2021 season at a glance")
        until { titles(row(R.id.newsView)) == news && titles(row(R.id.dailyVideosView)).isNotEmpty() && teasers.childCount > 0 }
        // A ViewPager keeps only the current page and its neighbours as children, so the titles
        // are gathered on pages 0 to 2 and joined into a set, which removes the titles seen twice.
        // The loop leaves page 2 current.
        val shown = (0..2).flatMap { teasers.currentItem = it; titles(teasers) }.toSet()

        assertEquals(setOf("Kristoffersson wins in Höljes", "Riga is next", "The 2021 calendar"), shown)
        // Page 2 is current after the loop, so the third line is the white one.
        assertEquals(listOf(false, false, true), markedLines())
        assertEquals(news, titles(row(R.id.newsView)))
        assertEquals(listOf("Höljes: the final", "World RX+ - every race live"), titles(row(R.id.dailyVideosView)))
    }

    @Test
    fun theDailyVideosLoadAgainWhenTheirViewIsAttachedAgain() {
        until { titles(row(R.id.dailyVideosView)).isNotEmpty() }
        val daily = home.requireViewById<View>(R.id.dailyVideosView)
        val parent = daily.parent as ViewGroup
        // The count is taken before the view is detached, so that only the load caused by
        // reattaching is measured.
        val loads = server.requestCount("/videos/daily")

        // The view is removed and put back at the same index, so the layout stays the same and
        // only the detach and attach happen.
        parent.indexOfChild(daily).let { index ->
            parent.removeView(daily)
            parent.addView(daily, index)
        }
        until { server.requestCount("/videos/daily") > loads }
        // The reattach must cause exactly one more request, not several.
        assertEquals(loads + 1, server.requestCount("/videos/daily"))
    }

    @Test
    fun topVideosShowOnlyForAPlusUser() {
        until { titles(row(R.id.dailyVideosView)).isNotEmpty() }
        assertFalse(home.requireViewById<View>(R.id.topVideosView).isShown)
        // The new account and purchase 198006 alone do not show the row; the emission on
        // userStateChange comes next, and only then does the test wait for the row to fill.
        InPlayer.accounts.createAccount("Fan", "fan@example.org", "secret1", "secret1", hashMapOf())
        InPlayer.accounts.addPurchase(198006)
        app.userStateChange.onNext("")
        until { titles(row(R.id.topVideosView)).isNotEmpty() }

        assertTrue(home.requireViewById<View>(R.id.topVideosView).isShown)
        assertEquals(listOf("Catalunya: full highlights", "Onboard: Kristoffersson in Höljes"), titles(row(R.id.topVideosView)))
    }

    @Test
    fun aTeaserNewsOrVideoTapEmitsItsClick() {
        // The subscriptions are made before the taps so that each stream records its value.
        val teaser = app.teaserButtonClick.test()
        val news = app.newsItemClick.test()
        val video = app.videoItemClick.test()
        until { titles(row(R.id.newsView)).isNotEmpty() && titles(row(R.id.dailyVideosView)).isNotEmpty() && teasers.childCount > 0 }

        teasers.children.first { title(it) == "Kristoffersson wins in Höljes" }.performClick()
        row(R.id.newsView).children.first { title(it) == "Hansen brothers shine in Catalunya" }.performClick()
        row(R.id.dailyVideosView).children.first { title(it) == "World RX+ - every race live" }.performClick()

        assertEquals("Kristoffersson wins in Höljes", teaser.values().single().title)
        // 9004 and 5006 are the ids the server gives these two items; a tap on the home page sets
        // fromHome to true on the emitted news.
        assertEquals(9004, news.values().single().id)
        assertTrue(news.values().single().fromHome)
        assertEquals(5006, video.values().single().id)
    }
}
