/*
 * Contract between the player and an end screen overlay. It builds the end screen view around a
 * callback and receives countdown start, tick and unavailable events. It also supplies the tick
 * interval and maps a chosen related video to a config to load, or null.
 */
package ag.sportradar.avvplayer.player.endscreen

import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.config.AVVPlayerConfigConvertible
import ag.sportradar.avvplayer.player.endscreen.relatedvideo.AVVRelatedVideo
import ag.sportradar.avvplayer.player.ui.OverlayDelegate

import android.view.View
import android.view.ViewGroup

interface AVVEndScreenOverlayDelegate : OverlayDelegate {

    fun onCreateEndscreen(parent: ViewGroup, avvConfig: AVVConfig, callback: AVVEndscreenCallback): View
    fun onCountdownStarted()
    fun onCountdownTick(milliesUntilNextVideo: Long)
    fun onCountdownNotAvailable()
    val countDownIntervalMs: Long
    fun onRelatedVideoSelected(relatedVideo: AVVRelatedVideo): AVVPlayerConfigConvertible?
}
