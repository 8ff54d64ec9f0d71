/*
 * Tests HomeRallyView, which shows a calendar pager and a ranking pager whose pages are
 * RankingViews, each tied through `cal` to an event id. The tests wait until the ranking for event
 * 403 lists drivers. One checks the pager position, names and header, and that setting either
 * pager's item moves the other. The other checks which deep link each ranking's button sends.
 */
package cyvovio.wrc.ui.home.rally

import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.viewpager.widget.ViewPager
import cyvovio.wrc.R
import cyvovio.wrc.config.Menu
import cyvovio.wrc.ui.home.ContentServerHost
import cyvovio.wrc.ui.home.rally.ranking.RankingHeaderView
import cyvovio.wrc.ui.home.rally.ranking.RankingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeRallyViewTest : ContentServerHost() {
    private val rally by lazy { show(HomeRallyView(activity)) }
    private val calendar by lazy { rally.requireViewById<ViewPager>(R.id.calendar) }
    private val ranking by lazy { rally.requireViewById<ViewPager>(R.id.ranking) }

    /**
     * Only pages the pager has created are children, so this gives null until the page for that
     * event exists.
     */
    private fun rankingOf(eventId: Int) = ranking.children.map { it as RankingView }.firstOrNull { it.cal?.id == eventId }

    /**
     * An empty list, not null, is returned when the page or its table is missing, so `until` can
     * poll before anything has loaded.
     */
    private fun drivers(eventId: Int) = rankingOf(eventId)?.requireViewById<LinearLayout>(R.id.tableContent)?.children
        ?.map { it.requireViewById<TextView>(R.id.driver).text.toString() }?.toList().orEmpty()

    @Test
    fun opensOnTheActiveRallyWithItsRankingAndThePagersStayInStep() {
        until { drivers(403).isNotEmpty() }

        assertEquals(2, calendar.currentItem)
        assertEquals(2, ranking.currentItem)
        assertTrue(calendar.children.any { it.requireViewById<TextView>(R.id.rallyName).text == "World RX of Riga-Latvia" })
        assertEquals(listOf("Johan Kristoffersson", "Timmy Hansen", "Kevin Hansen", "Niclas Grönholm"), drivers(403).take(4))
        assertEquals("CHAMPIONSHIP STANDINGS", rankingOf(403)!!.requireViewById<RankingHeaderView>(R.id.rankingHeader).items.single().txt)

        // There is no looper run between setting one pager and reading the other, so they must be
        // kept in step at once.
        ranking.currentItem = 0
        assertEquals(0, calendar.currentItem)
        calendar.currentItem = 1
        assertEquals(1, ranking.currentItem)
    }

    @Test
    fun aRankingButtonOpensTheStandingsBeforeAnEventAndTheResultsAfterIt() {
        // The subscription is made before the taps, so both deep links are recorded, in the order
        // of the taps.
        val deepLinks = app.deepLinkEvents.test()
        until { drivers(403).isNotEmpty() }
        // The test moves to page 1 and waits until event 402 lists drivers, so both buttons exist
        // before they are tapped.
        ranking.currentItem = 1
        until { drivers(402).isNotEmpty() }

        rankingOf(403)!!.requireViewById<LinearLayout>(R.id.button).performClick()
        rankingOf(402)!!.requireViewById<LinearLayout>(R.id.button).performClick()

        assertEquals(listOf(Menu.Item.ChampionshipStanding, Menu.Item.Results), deepLinks.values().map { it.menuItem })
    }
}
