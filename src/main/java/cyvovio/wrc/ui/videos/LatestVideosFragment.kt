/*
 * Sets up the same list as the highlights screen, but reads the "video_list" config key and
 * reports the videos-overview analytics page; search stays hidden.
 */
package cyvovio.wrc.ui.videos

import android.os.Bundle

import cyvovio.wrc.analytics.AnalyticsProvider

class LatestVideosFragment : VideosFragment() {

    override val page = AnalyticsProvider.Page.VideosOverview

    companion object {
        fun create(): LatestVideosFragment = LatestVideosFragment().apply {
            arguments = Bundle().apply {
                putString("URL_KEY", "video_list")
                putBoolean("search", false)
            }
        }
    }
}
