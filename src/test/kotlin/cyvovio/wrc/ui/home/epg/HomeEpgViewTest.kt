/*
 * Shows HomeEpgView in an activity 640 dp high, with Joda's clock fixed and its default zone set
 * to UTC, so the day labels, times and live state do not depend on the machine. Each visible row
 * is turned into one string of its texts, with LIVE added when its overlay is visible. The test
 * checks that string list and the true sent on liveStateObservable. The after method restores the
 * system clock and the zone captured when the test object was built.
 */
package cyvovio.wrc.ui.home.epg

import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import cyvovio.wrc.R
import cyvovio.wrc.ui.home.ContentServerHost
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h640dp")
class HomeEpgViewTest : ContentServerHost() {
    private val zone = DateTimeZone.getDefault()

    @After
    fun resetClock() {
        DateTimeUtils.setCurrentMillisSystem()
        DateTimeZone.setDefault(zone)
    }

    @Test
    fun listsTheDaysAndTheirEventsAndReportsTheLiveOne() {
        DateTimeZone.setDefault(DateTimeZone.UTC)
        // At 08:00 the 07:30 - 09:00 session is live, Saturday's qualifying is over and shows its
        // replay text, and the 12:00 final is still to come.
        DateTimeUtils.setCurrentMillisFixed(DateTime.parse("2021-08-29T08:00:00Z").millis) // Qualifying Q3 & Q4 is on
        val epg = show(HomeEpgView(activity))
        // The subscription is made before the rows load, so the one live report is recorded.
        val live = epg.liveStateObservable.test()
        val list = epg.requireViewById<RecyclerView>(R.id.recyclerView)
        // It returns null when a row lacks the view, and listOfNotNull drops those, so header rows
        // and event rows share one format.
        fun text(row: View, id: Int) = row.findViewById<TextView>(id)?.text?.toString()
        fun rows() = list.children.map { row ->
            listOfNotNull(text(row, R.id.weekday), text(row, R.id.date), text(row, R.id.day), text(row, R.id.title), text(row, R.id.info),
                "LIVE".takeIf { row.findViewById<View>(R.id.liveOverlay)?.visibility == View.VISIBLE }).joinToString(" ")
        }.toList()

        // Seven is the number of rows in the expected list below; the first check that passes ends
        // the wait.
        until { rows().size == 7 }

        assertEquals(listOf(
            "Saturday 28 AUG", "Day 1", "Qualifying Q1 & Q2 Watch Re-Live",
            "Sunday 29 AUG", "Day 2", "Qualifying Q3 & Q4 07:30 - 09:00 LIVE", "Semi-finals & Final 12:00 - 13:00"), rows())
        assertEquals(listOf(true), live.values())
        assertEquals(View.VISIBLE, epg.requireViewById<View>(R.id.live).visibility)
    }
}
