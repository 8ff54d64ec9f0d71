/*
 * Robolectric tests of the video screens, each run against the content server host. Each test
 * shows one fragment and polls with until until the loaded rows are bound. It then reads the
 * titles out of the view tree by id. The View.all, texts, titles and lanes helpers turn the view
 * tree into plain lists and maps, so the asserts compare strings and not views. The tall h2000dp
 * screen lets the lists lay out more of their rows.
 */
package cyvovio.wrc.ui.videos

import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cyvovio.wrc.R
import cyvovio.wrc.ui.home.ContentServerHost
import cyvovio.wrc.ui.videos.v2.VideosV2DetailsFragment
import cyvovio.wrc.ui.videos.v2.VideosV2Fragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class VideosTest : ContentServerHost() {

    /**
     * Pre-order walk: the view itself comes first, then each child's subtree in child order. A
     * view that is not a ViewGroup yields only itself.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.children?.flatMap { it.all() }?.toList() ?: emptyList())

    /**
     * Includes the receiver itself. Every view with the id is cast to TextView, so a non-text view
     * with that id throws.
     */
    private fun View.texts(id: Int) = all().filter { it.id == id }.map { (it as TextView).text.toString() }

    /**
     * Reads only the RecyclerView's current children, so it gets the rows that are laid out and
     * not the whole adapter.
     */
    private fun titles(list: View) = (list as RecyclerView).children.flatMap { it.texts(R.id.title) }.toList()

    /**
     * The key is the first videoLaneTitle under the lane list's grandparent, or null if there is
     * none. associate keeps the last of duplicate keys, so two lanes with one title count as one
     * entry.
     */
    private fun lanes(page: View) = page.all().filter { it.id == R.id.videoLaneRecyclerView }
        .associate { (it.parent.parent as View).texts(R.id.videoLaneTitle).firstOrNull() to titles(it) }

    @Test
    fun theVideosPageShowsTheOpenerTheLanesAndTheChannelsAndAChannelOrNavigationOpensItsPage() {
        val page = show(VideosV2Fragment.create()).requireView()
        fun channels() = page.all().firstOrNull { it.id == R.id.channelsContainer } as ViewGroup?
        until { lanes(page).size == 2 && lanes(page).values.all { it.isNotEmpty() } && channels()?.childCount == 3 }
        // This is non-null here, because the wait ends only once childCount is 3.
        val channels = channels()!!

        val opener = page.all().single { it.id == R.id.viewPager } as ViewPager2
        assertEquals(2, opener.adapter!!.itemCount)
        // Child 0 of a ViewPager2 is its inner RecyclerView. Only its laid-out pages are read, so
        // this gives one title although itemCount is 2.
        assertEquals(listOf("Höljes: the final"), titles(opener.getChildAt(0)))
        assertEquals(mapOf("Latest Videos" to listOf("Höljes: the final", "World RX+ - every race live"),
            "Full Highlights" to listOf("Höljes: the final", "Catalunya: full highlights")), lanes(page))
        assertEquals(listOf("All World RX channels"), page.texts(R.id.channelsInfo))
        assertEquals(3, channels.childCount) // two channels with a gap

        // Child 2 is the second channel, after the gap at index 1.
        channels.getChildAt(2).performClick()
        until { page.texts(R.id.channelTitle).isNotEmpty() && lanes(page).values.all { it.isNotEmpty() } }
        assertEquals(listOf("Onboards"), page.texts(R.id.channelTitle))
        assertEquals(listOf("Ride along with the drivers"), page.texts(R.id.channelDescription))
        // The channel page holds a single lane, so the map has one entry.
        assertEquals(mapOf("Onboards" to listOf("Onboard: Kristoffersson in Höljes")), lanes(page))

        // the channel navigation shows the current channel and opens the one chosen
        val spinner = page.all().single { it.id == R.id.spinner } as Spinner
        assertEquals("Onboards", spinner.selectedItem)
        // Position 0 is the "Full Highlights" channel, and choosing it opens that channel's page.
        spinner.setSelection(0)
        until { page.texts(R.id.channelTitle) == listOf("Full Highlights") && lanes(page).values.all { it.isNotEmpty() } }
        assertEquals(mapOf("Full Highlights" to listOf("Höljes: the final", "Catalunya: full highlights")), lanes(page))
    }

    @Test
    fun searchListsTheMatchingVideosFromThreeLetters() {
        val page = show(VideosV2Fragment.create()).requireView()
        // The search field only appears once the page has loaded.
        until { page.all().any { it.id == R.id.searchTextInputEditText } }
        val search = page.all().single { it.id == R.id.searchTextInputEditText } as TextView
        // The results list is found under the search field's parent, not under the whole page.
        val results = (search.parent as View).requireViewById<RecyclerView>(R.id.recyclerView)

        // The lower-case query still finds the "Höljes" titles, so matching ignores case.
        search.text = "höljes"
        until { titles(results).isNotEmpty() }
        assertEquals(listOf("Höljes: the final", "Onboard: Kristoffersson in Höljes"), titles(results))

        // Snapshot of the search requests made so far, to prove that the two-letter query adds
        // none.
        val searches = server.requestCount("/ott/api/v2/search")
        search.text = "hö"
        // These checks run without until, so the list must be hidden and emptied as soon as the
        // text drops below three letters.
        assertEquals(View.GONE, results.visibility)
        assertEquals(0, results.adapter!!.itemCount)
        assertEquals(searches, server.requestCount("/ott/api/v2/search"))
    }

    @Test
    fun theDetailsPageShowsTitleDateAndTheRelatedLaneAndItsChannelsLink() {
        val page = show(VideosV2DetailsFragment.create(5001)).requireView()
        // Subscribes before the click so the deep link event is recorded.
        val links = app.deepLinkEvents.test()
        val channels = page.requireViewById<ViewGroup>(R.id.channelsContainer)
        fun text(id: Int) = page.requireViewById<TextView>(id).text.toString()
        // values().single() needs exactly one lane on the page.
        until { text(R.id.date).isNotEmpty() && lanes(page).values.single().isNotEmpty() && channels.childCount > 0 }

        assertEquals("Höljes: the final", text(R.id.title))
        assertEquals("Kristoffersson takes the win at Magic Weekend", text(R.id.description))
        assertEquals("Sunday | 22 Aug 2021", text(R.id.date))
        // The related lane lists other videos that share a lane with 5001, never 5001 itself.
        assertEquals(mapOf("Related Video" to listOf("Catalunya: full highlights", "World RX+ - every race live")), lanes(page))

        channels.getChildAt(0).performClick()
        // The click must emit exactly one deep link at once, and its extras carry the channel's
        // id.
        assertEquals(121713, links.values().single().extras.getInt("channelId"))
    }

    @Test
    fun theLatestVideosListShowsItsFeed() {
        val list = show(LatestVideosFragment.create()).requireView().requireViewById<RecyclerView>(R.id.recyclerView)
        until { titles(list).isNotEmpty() }
        assertEquals(listOf("Höljes: the final", "Catalunya: full highlights", "World RX+ - every race live"), titles(list))
    }
}
