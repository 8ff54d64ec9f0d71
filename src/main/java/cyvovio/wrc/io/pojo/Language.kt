/*
 * Holds two integers, news and teaser, for each language entry.
 */
package cyvovio.wrc.io.pojo

data class Language(
        val news: Int,

        val teaser: Int
)
