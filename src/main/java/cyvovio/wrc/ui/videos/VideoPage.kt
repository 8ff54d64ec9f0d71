/*
 * Lets a host find a screen's player container, set its player listener, and pass it loaded player
 * config.
 */
package cyvovio.wrc.ui.videos

import ag.sportradar.avvplayer.config.AVVConfig

import android.widget.FrameLayout

import cyvovio.wrc.ui.player.PlayerListener

interface VideoPage {

    val playerContainer: FrameLayout?

    fun setPlayerListener(pl: PlayerListener)

    fun onVideoConfigLoaded(config: AVVConfig)
}
