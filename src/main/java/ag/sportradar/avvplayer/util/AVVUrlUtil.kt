package ag.sportradar.avvplayer.util

import java.net.URI
import java.net.URL

internal class AVVUrlUtil {
    companion object {
        /**
         * Checks whether a given string is a valid URL. For that to be valid, the URL must be parseable as [URL] and [URI]
         *
         * @param url The [String] which is checked whether it's a valid URL.
         *
         * @return Whether the given url is valid
         */
        fun isValidUrl(url: String?): Boolean {
            if (url == null) return false

            // Both checks are needed. URL rejects strings without a known scheme, and URI rejects
            // characters such as spaces that URL accepts.
            return try {
                URL(url)
                URI(url)
                true
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Adds HTTPS to a given url that starts with just "//" instead of a scheme.
         *
         * @param url The url than might not have the "https" at its beginning
         *
         * @return The url with "https:" prepended if it started with "//", otherwise the url unchanged
         */
        fun addHttpToUrl(url: String): String =
            when {
                !url.startsWith("https") && url.startsWith("//") -> "https:$url"
                else -> url
            }

        /**
         * Checks whether all given URLs are valid
         *
         * @param urls The urls that shall be checked for their validity
         *
         * @return A [List] that contains all urls that aren't parseable as URLs and URIs
         */
        fun getInvalidUrls(urls: Array<out String?>): List<String> {
            return mutableListOf<String>().apply {
                for (url in urls) {
                    // Null entries are skipped, not reported, so the result holds only non-null
                    // strings.
                    if (!isValidUrl(url) && url != null) {
                        add(url)
                    }
                }
            }
        }
    }
}
