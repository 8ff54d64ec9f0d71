/*
 * Closed set of navigation actions: open a channel page by id, or home.
 */
package cyvovio.wrc.ui.videos.v2

sealed class VideosV2Actions {
    class StartChannelsPage(val id: Int) : VideosV2Actions()
    object StartHomePage : VideosV2Actions()
}
