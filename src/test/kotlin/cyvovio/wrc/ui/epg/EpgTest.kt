/*
 * Checks the EPG screens against the content server's EPG feed. For the list, it checks grouping
 * into day headers, rally days and events, emission of the details to app.epgDetails, and a single
 * scroll. For the details fragment, it checks the pre, live and post blocks. Each instance
 * switches Joda's default zone to UTC when created and restores it after the test, so list dates
 * fall on UTC days. ContentServerHost supplies show, until, activity and app.
 */
package cyvovio.wrc.ui.epg

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvovio.wrc.R
import cyvovio.wrc.await
import cyvovio.wrc.io.network.HttpManager
import cyvovio.wrc.io.network.RequestPackage
import cyvovio.wrc.io.parser.json.EpgParser
import cyvovio.wrc.io.pojo.Epg
import cyvovio.wrc.ui.home.ContentServerHost
import cyvovio.wrc.ui.home.epg.HomeEpgAdapter
import cyvovio.wrc.ui.view.CountdownView
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EpgTest : ContentServerHost() {
    /**
     * Saves the previous default zone before switching to UTC, so resetZone can restore it.
     */
    private val zone = DateTimeZone.getDefault().also { DateTimeZone.setDefault(DateTimeZone.UTC) }

    @After
    fun resetZone() = DateTimeZone.setDefault(zone)

    @Test
    fun theListGroupsEventsUnderDayHeadersWithRallyDaysEmitsTheDetailsAndScrollsOnce() {
        val fragment = show(EpgFragment())
        val recyclerView = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
        val scrolls = mutableListOf<Int>()
        // The replaced layout manager records each smooth-scroll target and still scrolls through
        // super.
        recyclerView.layoutManager = object : LinearLayoutManager(activity) {
            override fun startSmoothScroll(smoothScroller: RecyclerView.SmoothScroller) {
                scrolls += smoothScroller.targetPosition
                super.startSmoothScroll(smoothScroller)
            }
        }
        // test() subscribes an observer whose received values can be counted and read.
        val details = app.epgDetails.test()
        until { details.valueCount() == 1 }

        assertEquals(listOf("World RX of Riga-Latvia"), details.values().map { it.name })
        // For each of the two days the list holds a date header, then a rally day header, then
        // that day's event ids.
        assertEquals(listOf("2021-08-28", "Rally day 1", "8001", "2021-08-29", "Rally day 2", "8002", "8003"),
            (recyclerView.adapter as HomeEpgAdapter).items.map {
                when (it) {
                    is HomeEpgAdapter.Day -> it.date.toString()
                    is HomeEpgAdapter.RallyDay -> "Rally day ${it.day}"
                    else -> (it as HomeEpgAdapter.Event).asset.id.toString()
                }
            })
        // paused and resumed, it loads again; every event has ended: it scrolls to the item above the last one, once
        fun lifecycle(state: Lifecycle.State) =
            activity.supportFragmentManager.beginTransaction().setMaxLifecycle(fragment, state).commitNow()
        // Dropping to STARTED and back to RESUMED pauses and resumes the fragment, which makes it
        // load again and emit the details a second time.
        lifecycle(Lifecycle.State.STARTED)
        lifecycle(Lifecycle.State.RESUMED)
        until { details.valueCount() == 2 }
        assertEquals(2, details.valueCount())
        // Two loads still give one scroll, to position 5: the list has seven items (indices 0 to
        // 6), and 5 is the one above the last.
        assertEquals(listOf(5), scrolls)
    }

    @Test
    fun detailsShowTheLivePreOrPostBlock() {
        val url = app.configManager.config().await().values().single().url("epg")
        // Parses the same feed the fragment loads, so the copies below change only status or
        // winner.
        val epg = EpgParser().parse(HttpManager(RequestPackage(url), app).get().blockingGet())!!
        val view = show(EpgDetailsFragment()).requireView()
        val content = view.findViewById<LinearLayout>(R.id.content)!!
        val image = view.findViewById<ImageView>(R.id.image)!!

        // Pushing to epgDetails updates the details view directly; with the feed's own status the
        // countdown is set to the event start.
        app.epgDetails.onNext(epg)
        assertEquals("World RX of Riga-Latvia", view.findViewById<TextView>(R.id.rallyName)!!.text)
        assertEquals("28. - 29.08.21", view.findViewById<TextView>(R.id.date)!!.text)
        assertEquals(epg.start(), content.findViewById<CountdownView>(R.id.countdownView)!!.date)
        // The image loads asynchronously, so the test waits for its drawable.
        until { image.drawable != null }
        assertNotNull(image.drawable)

        // With status 2 the time shows an offset of +3, even though the default zone is UTC.
        app.epgDetails.onNext(epg.copy(status = Epg.Status(2, "Live Event")))
        assertTrue(Regex("\\d\\d:\\d\\d UTC\\+3").matches(content.findViewById<TextView>(R.id.time)!!.text))

        // With status 3 the winner's first and last names are joined by a space, and content holds
        // only that one block.
        app.epgDetails.onNext(epg.copy(status = Epg.Status(3, "Post Event"), winner = Epg.Winner(1, "Timmy", "", "Hansen")))
        assertEquals("Timmy Hansen", content.findViewById<TextView>(R.id.winner)!!.text)
        assertEquals(1, content.childCount)
    }
}
