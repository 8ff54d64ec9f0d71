/*
 * Tests of the news screens against the content server: the archive's filter loading its year,
 * month and rubric options and reporting each choice, the archive showing its error view when the
 * server is down, and NewsAdapter binding a row and reporting its click. FirebaseEvents.record
 * collects the names of the analytics events the app logs, and these are polled, since they arrive
 * later than the UI changes.
 */
package cyvovio.wrc.ui.news

import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvovio.wrc.FirebaseEvents
import cyvovio.wrc.R
import cyvovio.wrc.await
import cyvovio.wrc.io.network.HttpManager
import cyvovio.wrc.io.network.RequestPackage
import cyvovio.wrc.io.parser.json.NewsListParser
import cyvovio.wrc.io.pojo.News
import cyvovio.wrc.ui.base.ErrorView
import cyvovio.wrc.ui.home.ContentServerHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewsTest : ContentServerHost() {

    @Test
    fun filterLoadsYearsMonthsAndRubricsAndReportsEachChoice() {
        // The recording starts before the filter is set up, so all four filter events are caught.
        val events = FirebaseEvents.record(app)
        val root = show(View.inflate(activity, R.layout.fragment_news_archive, null))
        val filter = root.findViewById<NewsFilterView>(R.id.newsFilterView)!!
        val list = root.findViewById<ListView>(R.id.filter_list)!!
        var reports = 0
        // The listener counts its callbacks; every choice, including going back to "All years",
        // should call it exactly once.
        filter.initialise(root, object : NewsFilterView.NewsFilterFeedListener {
            override fun loadNewsAfterFilterIsSet() {
                reports++
            }
        })
        // filterFeed is set once the options have loaded; opening a box before that would show no
        // choices.
        until { filter.filterFeed != null }

        // The helper taps a box, checks its options with the "All" entry first, taps the given
        // position, and checks that the dropdown has closed and no filter is left open.
        fun choose(box: Int, position: Int, expected: List<String>) {
            root.findViewById<View>(box)!!.performClick()
            assertEquals(expected, (0 until list.adapter.count).map { list.adapter.getItem(it) })
            list.performItemClick(null, position, 0)
            assertEquals(View.GONE, root.findViewById<View>(R.id.dropdownFilterContainer)!!.visibility)
            assertNull(filter.currentOpenFilter)
        }
        choose(R.id.years, 1, listOf("All years", "2021"))
        choose(R.id.months, 2, listOf("All months", "06", "08"))
        choose(R.id.rubrics, 2, listOf("All categories", "Race Reports", "Interviews", "Championship"))
        // The rubric choice is kept as a list of ids, not as the label shown in the box.
        assertEquals(listOf("2021", "08", listOf("3002")), listOf(filter.selectedYear, filter.selectedMonth, filter.selectedRubric))
        assertEquals("Interviews", root.findViewById<TextView>(R.id.rubrics_text)!!.text)
        // Position 0 is the "All" entry, so it clears the year to null.
        choose(R.id.years, 0, listOf("All years", "2021"))
        assertNull(filter.selectedYear)
        // There were four choices, and each gave one report, found both in the listener count and
        // in the logged events.
        assertEquals(4, reports)
        until { events.count { it == "news_filter" } == 4 }
        assertEquals(4, events.count { it == "news_filter" })
    }

    @Test
    fun anArchiveWhoseListCannotLoadShowsTheError() {
        // The config is loaded while the server is still up, so the failure comes from the
        // archive's own list request.
        app.configManager.config().await()
        server.shutdown()
        val archive = show(NewsArchiveFragment())

        until { archive.requireView().findViewById<ErrorView>(R.id.errorView)!!.isShown }
        assertTrue(archive.requireView().findViewById<ErrorView>(R.id.errorView)!!.isShown)
        assertEquals(0, archive.requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.childCount)
    }

    @Test
    fun aRowShowsTheImageTitleAndDateAndAClickOpensTheArticle() {
        // The test builds the POST request to the config's news_list URL and parses the answer
        // itself, then puts the items straight into the adapter without the fragment.
        val request = RequestPackage(app.configManager.config().await().values().single().url("news_list")).apply {
            method = RequestPackage.Method.POST
            body = News.createRequestBody(2001, 1, 30)
        }
        val items = NewsListParser().parse(HttpManager(request, app).get().blockingGet())!!.items!!
        val recyclerView = show(RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = NewsAdapter().apply { news = items }
        })
        until { recyclerView.childCount > 0 }
        val row = recyclerView.getChildAt(0)
        val image = row.findViewById<ImageView>(R.id.image)!!

        assertEquals("Riga is next", row.findViewById<TextView>(R.id.title)!!.text)
        assertEquals("24 Aug 2021", row.findViewById<TextView>(R.id.date)!!.text)
        // The image loads off the main thread, so the test waits for a drawable to appear.
        until { image.drawable != null }
        assertNotNull(image.drawable)
        val clicks = app.newsItemClick.test()
        // fromHome is set to true before the tap, and the assertions show that the click sends
        // this same item and sets the flag back to false.
        items[0].fromHome = true
        row.performClick()
        assertEquals(listOf(items[0]), clicks.values())
        assertFalse(items[0].fromHome)
    }
}
