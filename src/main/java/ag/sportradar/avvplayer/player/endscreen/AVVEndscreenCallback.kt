/*
 * Actions end screen views trigger: replay, switch to a related video, stop the countdown.
 */
package ag.sportradar.avvplayer.player.endscreen

import ag.sportradar.avvplayer.player.endscreen.relatedvideo.AVVRelatedVideo

interface AVVEndscreenCallback {
    fun replayVideo()
    fun selectRelatedVideo(relatedVideo: AVVRelatedVideo)
    fun stopCountdown()
}
