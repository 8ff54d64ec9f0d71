/*
 * Parses JSON into News.FilterFeed with the shared Gson, returning null when the JSON is
 * malformed.
 */
package cyvovio.wrc.io.parser.json

import cyvovio.wrc.io.pojo.News

class NewsFilterParser: JsonParser<News.FilterFeed>() {
    fun parse(data: String): News.FilterFeed? {
        return super.parse(data, News.FilterFeed::class)
    }
}
