/*
 * Wraps a list of videos under a single data field.
 */
package cyvovio.wrc.io.pojo

data class VideoFeed(
    val data: List<Video>
)
