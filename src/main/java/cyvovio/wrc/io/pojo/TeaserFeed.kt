/*
 * Models a teaser feed made of one optional hero item and optional paged updates. Gson reads the
 * image URL from the JSON key 1920x1080. An item can turn its app link into a menu entry, and the
 * feed can list the ids it holds.
 */
package cyvovio.wrc.io.pojo

import com.google.gson.annotations.SerializedName
import cyvovio.wrc.config.Menu

data class TeaserFeed(
    val hero: Item?,
    val updates: Updates?,
) {
    data class Updates(
        val id: Int,
        val pages: List<Page>,
    )

    data class Page(
        val id: Int,
        val teaser: Item
    )

    data class Item(
        val id: Int,
        val title: String,
        val subtitle: String?,
        val icon: String?,
        val text: String?,
        val link: Link?,
        val linkApp: String?,
        val button: Button?,
        val image: Image,
        val video: String?
    )  {
        fun linkAppMenuItem() : Menu.Item? {
            val u : String = linkApp ?: return null
            if (u.isNotEmpty() && u.startsWith("worldrxapp://")){
                return Menu.Item.findByDeepLinkKey(u.replace("worldrxapp://", ""))
            } else {
                return null
            }
        }
    }

    data class Image(
        @SerializedName("1920x1080") val _1920x1080: String
    )

    data class Link(
        val video: TeaserVideo?,
        val liveStream: Boolean,
        val url: String
    )
    data class TeaserVideo(
        val id: Int,
        val title: String,
        val config: TeaserVideoConfig?
    ){
        data class TeaserVideoConfig(
            val description: String,
            val payment: Video.Payment?
        )
    }

    data class Button(
        val text: String
    )
    /**
     * The hero id comes first, then each page id in list order, not the ids of the pages' teaser
     * items. A hero of 5 with pages 1 and 2 gives [5, 1, 2], and an empty feed gives an empty
     * list.
     */
    fun itemIds(): List<Int> {
        val ids = arrayListOf<Int>()
        hero?.let { ids.add(it.id) }
        updates?.pages?.let { ids.addAll(it.map {it.id}) }
        return ids
    }
}
