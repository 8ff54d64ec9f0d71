package cyvovio.wrc.ui.news

import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.PicassoProvider
import cyvovio.wrc.FirebaseEvents
import cyvovio.wrc.R
import cyvovio.wrc.app
import cyvovio.wrc.await
import cyvovio.wrc.contentserver.ContentServer
import cyvovio.wrc.io.network.HttpManager
import cyvovio.wrc.io.network.RequestPackage
import cyvovio.wrc.io.parser.json.NewsListParser
import cyvovio.wrc.io.pojo.News
import cyvovio.wrc.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NewsTest {
    private val server = ContentServer().start().also { System.setProperty("wrc.configUrl", it.configUrl) }
    private val app = RuntimeEnvironment.getApplication().app
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @After
    fun tearDown() {
        server.shutdown()
        System.clearProperty("wrc.configUrl")
    }

    @Test
    fun filterLoadsYearsMonthsAndRubricsAndReportsEachChoice() {
        val events = FirebaseEvents.record(app)
        activity.setContentView(R.layout.fragment_news_archive)
        val root = activity.findViewById<View>(android.R.id.content)!!
        val filter = activity.findViewById<NewsFilterView>(R.id.newsFilterView)!!
        val list = activity.findViewById<ListView>(R.id.filter_list)!!
        var reports = 0
        filter.initialise(root, object : NewsFilterView.NewsFilterFeedListener {
            override fun loadNewsAfterFilterIsSet() {
                reports++
            }
        })
        waitFor { filter.filterFeed != null }

        fun choose(box: Int, position: Int, expected: List<String>) {
            activity.findViewById<View>(box)!!.performClick()
            assertEquals(expected, (0 until list.adapter.count).map { list.adapter.getItem(it) })
            list.performItemClick(null, position, 0)
            assertEquals(View.GONE, activity.findViewById<View>(R.id.dropdownFilterContainer)!!.visibility)
            assertNull(filter.currentOpenFilter)
        }
        choose(R.id.years, 1, listOf("All years", "2021"))
        choose(R.id.months, 2, listOf("All months", "06", "08"))
        choose(R.id.rubrics, 2, listOf("All categories", "Race Reports", "Interviews", "Championship"))
        assertEquals(listOf("2021", "08", listOf("3002")), listOf(filter.selectedYear, filter.selectedMonth, filter.selectedRubric))
        assertEquals("Interviews", activity.findViewById<TextView>(R.id.rubrics_text)!!.text)
        choose(R.id.years, 0, listOf("All years", "2021"))
        assertNull(filter.selectedYear)
        assertEquals(4, reports)
        waitFor { events.count { it == "news_filter" } == 4 }
    }

    @Test
    fun aRowShowsTheImageTitleAndDateAndAClickOpensTheArticle() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val request = RequestPackage(app.configManager.config().await().values().single().url("news_list")).apply {
            method = RequestPackage.Method.POST
            body = News.createRequestBody(2001, 1, 30)
        }
        val items = NewsListParser().parse(HttpManager(request, app).get().blockingGet())!!.items!!
        val adapter = NewsAdapter().apply { news = items }
        val recyclerView = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = adapter
        }
        activity.setContentView(recyclerView)
        waitFor { recyclerView.childCount > 0 }
        val row = recyclerView.getChildAt(0)

        assertEquals("Riga is next", row.findViewById<TextView>(R.id.title)!!.text)
        assertEquals("24 Aug 2021", row.findViewById<TextView>(R.id.date)!!.text)
        waitFor { row.findViewById<ImageView>(R.id.image)!!.drawable != null }
        val clicks = app.newsItemClick.test()
        items[0].fromHome = true
        row.performClick()
        assertEquals(listOf(items[0]), clicks.values())
        assertFalse(items[0].fromHome)
    }
}
