/*
 * Declares a file-private default theme value of 1, matching Builder's default.
 */
@file:JvmName("SkinKt")

package ag.sportradar.avvplayer.player.skin

private const val DEFAULT_SKIN = 1
