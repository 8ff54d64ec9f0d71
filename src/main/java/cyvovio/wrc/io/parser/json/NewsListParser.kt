/*
 * Parses JSON into News.ItemsFeed with the shared Gson, returning null when the JSON is malformed.
 */
package cyvovio.wrc.io.parser.json

import cyvovio.wrc.io.pojo.News

class NewsListParser : JsonParser<News.ItemsFeed>() {
    fun parse(data: String): News.ItemsFeed? {
        return super.parse(data, News.ItemsFeed::class)
    }
}
