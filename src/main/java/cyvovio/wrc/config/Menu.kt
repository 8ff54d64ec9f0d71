/*
 * Declares every navigation menu entry with its numeric id, title string, icon and deep-link keys,
 * plus the section headings, and builds fixed menu layouts from them. findByDeepLinkKey turns an
 * incoming key into an Item. Config returns three layouts: five titled sections, a six-entry mini
 * list and a three-entry live list. Each layout wraps Items in UiItem to carry a selectable flag.
 */
package cyvovio.wrc.config

import cyvovio.wrc.R

class Menu {

    /**
     * Ids are not contiguous: 9 to 11 and 27 to 49 are unused, and More sits at 50. webDeepLinkKey
     * is an optional second key that findByDeepLinkKey also accepts.
     */
    enum class Item(val id: Int, val title: Int, val icon: Int, val deepLinkKey: String, val webDeepLinkKey: String? = null) {

        Home(1, R.string.home, R.drawable.ic_home, "home"),
        News(2, R.string.news, R.drawable.ic_news, "news"),
        Videos(3, R.string.videos, R.drawable.ic_videos, "videos", "video"),
        Calendar(4, R.string.calendar, R.drawable.ic_calendar, "calendar"),
        Teams(5, R.string.teams, R.drawable.ic_teams, "teams", "drivers"),
        About(6, R.string.about, R.drawable.ic_about, "about"),
        Results(7, R.string.results, R.drawable.ic_results, "results"),
        Live(8, R.string.live, R.drawable.ic_live, "alllive", "alllive"),
        OnBoard(12, R.string.onboard, R.drawable.ic_onboard, "onboard"),
        Highlights(13, R.string.full_highlights, R.drawable.ic_videos, "fullhighlights"),
        Info(14, R.string.info, R.drawable.ic_info, "info", "info"),
        ESports(15, R.string.esports, R.drawable.ic_esports, "esports"),
        Shop(16, R.string.shop, R.drawable.ic_shop, "shop"),
        Settings(17, R.string.settings, R.drawable.ic_settings, "settings"),
        Podcast(18, R.string.podcast, R.drawable.ic_podcast, "podcasts"),
        ChampionshipStanding(19, R.string.championship_standing, R.drawable.ic_standing, "standings"),
        Privacy(20, R.string.privacy, R.drawable.ic_privacy, "privacy"),
        Terms(21, R.string.terms_and_conditions_menu, R.drawable.ic_terms, "terms"),
        LiveStream(22, R.string.live_stream, R.drawable.ic_live, "live_stream"),
        LiveTiming(23, R.string.live_timing, R.drawable.ic_timing, "live_timing"),
        LiveUpdates(24, R.string.live_updates, R.drawable.ic_livetext, "live_updates"),
        LiveMaps(25, R.string.live_maps, R.drawable.ic_live_maps, "maps"),
        Contact(26, R.string.support, R.drawable.ic_support, "support"),
        More(50, R.string.more, R.drawable.ic_more, "more");

        companion object {
            /**
             * Scans the items in declaration order, testing both keys, and the first match wins.
             * For example, "drivers" matches Teams through webDeepLinkKey, "videos" matches Videos
             * through deepLinkKey, and an unknown key returns null. A null webDeepLinkKey never
             * equals the non-null key, so only deepLinkKey counts for those items.
             */
            fun findByDeepLinkKey(key: String): Item? {
                for (value in Item.values()) {
                    if (value.webDeepLinkKey == key || value.deepLinkKey == key) {
                        return value
                    }
                }
                return null
            }
        }
    }

    enum class Section(val id: Int, val title: Int) {
        News(1, R.string.news), Championship(2, R.string.championship), Results(3, R.string.results), Plus(4, R.string.wrc_plus), More(10, R.string.more)
    }

    /**
     * selectable defaults to true. In the layouts below, only OnBoard in Plus and Live and More in
     * mini() set it to false.
     */
    class UiItem(val item: Item, val selectable: Boolean = true)
    class UiSection(val section: Section, val items: List<UiItem>)

    object Config {
        /**
         * Builds fresh lists on every call, so callers may change the result without affecting
         * later calls. Sections come out as News, Championship, Results, Plus, More.
         */
        fun expanded(): List<UiSection> {
            val res = ArrayList<UiSection>()

            val news = mutableListOf(UiItem(Item.Home), UiItem(Item.News), UiItem(Item.Videos))

            val champ = ArrayList<UiItem>()
            champ.add(UiItem(Item.Calendar))
            champ.add(UiItem(Item.Teams))
            champ.add(UiItem(Item.About))

            val results = mutableListOf(UiItem(Item.Results), UiItem(Item.ChampionshipStanding), UiItem(Item.LiveTiming))
            val plus = mutableListOf(UiItem(Item.Live), UiItem(Item.Highlights), UiItem(Item.OnBoard, false))
            val more = mutableListOf(UiItem(Item.Terms), UiItem(Item.Privacy), UiItem(Item.Contact), UiItem(Item.Settings))

            // Appended after the list is built, so Info ends up last in Plus, after the
            // non-selectable OnBoard.
            plus.add(UiItem(Item.Info))

            res.add(UiSection(Section.News, news))
            res.add(UiSection(Section.Championship, champ))
            res.add(UiSection(Section.Results, results))
            res.add(UiSection(Section.Plus, plus))
            res.add(UiSection(Section.More, more))

            return res
        }

        fun mini(): List<UiItem> = ArrayList<UiItem>().apply {
            add(UiItem(Item.Home))
            add(UiItem(Item.Live, false))
            add(UiItem(Item.News))
            add(UiItem(Item.Videos))
            add(UiItem(Item.Results))
            add(UiItem(Item.More, false))
        }

        fun live(): List<UiItem> = ArrayList<UiItem>().apply {
            add(UiItem(Item.Home))
            add(UiItem(Item.LiveStream))
            add(UiItem(Item.LiveTiming))
        }
    }

}
