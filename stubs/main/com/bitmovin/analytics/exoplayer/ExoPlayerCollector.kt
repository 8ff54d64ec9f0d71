// Stand-in for Bitmovin Analytics' ExoPlayer collector (com.bitmovin.analytics.exoplayer), which no registry serves.
// A plain analytics service on the device: while attached it records each playback state change and error of the
// player as a sample for its config's video, and writes it to logcat; no analytics server is reached.
package com.bitmovin.analytics.exoplayer

import android.content.Context
import android.util.Log
import com.bitmovin.analytics.BitmovinAnalyticsConfig
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player

class ExoPlayerCollector(private val config: BitmovinAnalyticsConfig, context: Context) {
    private var player: ExoPlayer? = null
    val samples = mutableListOf<String>()

    private val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) = sample("state=$state")

        override fun onPlayerError(error: ExoPlaybackException) = sample("error type=${error.type}")
    }

    fun attachPlayer(player: ExoPlayer) {
        detachPlayer()
        this.player = player
        player.addListener(listener)
        sample("attached")
    }

    fun detachPlayer() {
        player?.removeListener(listener)
        player = null
    }

    private fun sample(event: String) {
        val sample = "${config.videoId} live=${config.isLive} $event"
        samples.add(sample)
        Log.d("BitmovinAnalytics", sample)
    }
}
