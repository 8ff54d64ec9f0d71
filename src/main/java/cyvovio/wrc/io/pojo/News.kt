/*
 * Holds Gson-mapped shapes for a news filter response and a paged news item response, and builds
 * the JSON request body for fetching a page. The nested classes only carry data; createRequestBody
 * is the one piece of logic, writing paging values and an optional filter with org.json.
 */
package cyvovio.wrc.io.pojo

import com.google.gson.annotations.SerializedName
import org.json.JSONArray
import org.json.JSONObject

class News {
    data class FilterFeed(
            val filter: Filter?
    )

    data class Filter(
            val months: List<String>?,
            val years: List<String>?,
            val rubrics: List<RubricItem>?
    ) {
        /**
         * Gson fills these underscore-prefixed fields from the plain JSON keys named in each
         * annotation.
         */
        data class RubricItem(
                @SerializedName("title")
                val _title: String?,
                @SerializedName("pageIds")
                val _pageIds: List<String>?
        )
    }

    data class ItemsFeed(
            val total: Int,
            val items: List<Item>?
    ) {
        /**
         * fromHome is the only var in Item, so it can be set after parsing.
         */
        data class Item(
                val id: Int,
                val teaser: Teaser,
                val publishDate: String,
                var fromHome: Boolean
        )
        data class Teaser(
                val id: Int,
                val config: Config
        ) {
            data class Config(
                    val title: String,
                    val text: String,
                    val image: Image,
                    val link: Link
            )
            /**
             * These JSON keys begin with digits, which Kotlin names cannot, so each field is
             * mapped by annotation.
             */
            data class Image(
                    @SerializedName("320x180")
                    val _320x180: String,
                    @SerializedName("640x360")
                    val _640x360: String
            )
            data class Link(
                    @SerializedName("href")
                    val url: String
            )
        }
    }

    companion object {
        fun createRequestBody(contelPageId: Int,
                              page: Int,
                              size: Int,
                              year: String? = null,
                              month: String? = null,
                              rubric: List<String>? = null
        ): String {
            // The filter object is always sent; each null argument only leaves its key out, so
            // with no filters the body still holds an empty filter.
            val filter = JSONObject()
            if (year != null) filter.put("year", year)
            if (month != null) filter.put("month", month)
            // An empty rubric list yields an empty JSON array rather than dropping the key.
            if (rubric != null) filter.put("rubric", JSONArray(rubric))
            val body = JSONObject()
            body.put("contelPageId", contelPageId)
            body.put("page", page)
            body.put("size", size)
            body.put("filter", filter)
            return body.toString()
        }
    }
}
