/*
 * Points the shared video list at the "video_highlights_list" config key, reports the
 * full-highlights analytics page, and keeps the search box hidden.
 */
package cyvovio.wrc.ui.videos

import android.os.Bundle

import cyvovio.wrc.analytics.AnalyticsProvider

class HighlightVideosFragment : VideosFragment() {

    override val page = AnalyticsProvider.Page.FullHighlights

    companion object {
        fun create(): HighlightVideosFragment = HighlightVideosFragment().apply {
            arguments = Bundle().apply {
                putString("URL_KEY", "video_highlights_list")
                putBoolean("search", false)
            }
        }
    }
}
