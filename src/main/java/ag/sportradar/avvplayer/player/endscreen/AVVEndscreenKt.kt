/*
 * Extension helpers that split an endscreen's related videos into the first entry, used as the
 * next video, and the rest.
 */
@file:JvmName("AVVEndscreenKt")

package ag.sportradar.avvplayer.player.endscreen

import ag.sportradar.avvplayer.player.endscreen.relatedvideo.AVVRelatedVideo

fun AVVEndscreen.getNextVideo(): AVVRelatedVideo? = if (relatedVideos.isNotEmpty()) relatedVideos[0] else null

fun AVVEndscreen.getRelatedVideos(): List<AVVRelatedVideo> = relatedVideos

/**
 * subList is a view over relatedVideos, not a copy; zero or one entries give an empty list.
 */
fun AVVEndscreen.getRelatedVideosWithoutNextVideo(): List<AVVRelatedVideo> = if (relatedVideos.size > 1) relatedVideos.subList(1, relatedVideos.size) else emptyList()
