@file:JvmName("RelatedVideoViewTypeKt")

package ag.sportradar.avvplayer.player.endscreen.relatedvideo

/**
 * Related video layout with text next to image.
 */
const val RELATED_VIDEO_TYPE_TEXT_NEXT_TO_IMAGE = 0
/**
 * Related video layout with text below image.
 */
const val RELATED_VIDEO_TYPE_TEXT_BELOW_IMAGE = 1
