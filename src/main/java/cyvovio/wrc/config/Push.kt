/*
 * Defines the notification tag and the push channels, each with an id, a default name, a
 * per-language map and title and description strings.
 */
package cyvovio.wrc.config

import cyvovio.wrc.R

object Push {

    const val tag = "WorldRX"

    enum class Channel(val id: String, val default: String, val languages: Map<String, String>, val title: Int, val description: Int) {
        /**
         * NEWS maps en, fr and es to separate names, and its default equals the English one. VIDEO
         * and LIVE have empty maps, leaving only their default.
         */
        NEWS("news", "WORLDRX_NEWS_EN", mapOf(

            Pair("en", "WORLDRX_NEWS_EN"),
            Pair("fr", "WORLDRX_NEWS_FR"),
            Pair("es", "WORLDRX_NEWS_ES")

        ), R.string.push_news_title, R.string.push_news_description),

        VIDEO("video", "WORLDRX_VIDEOS", emptyMap(), R.string.push_videos_title, R.string.push_videos_description),
        LIVE("live", "WORLDRX_LIVE", emptyMap(), R.string.push_live_title, R.string.push_live_description),
    }
}
