/*
 * Watches player state changes to remember where a media item was left. On release, the session's
 * restore position is saved under mediaId, and when playback ends, the stored entry is deleted
 * instead. The ended flag, cleared again by PLAYING, stops a release after the end from saving a
 * finished position. Both actions need a mediaId above 0 and enabled set.
 */
package ag.sportradar.avvplayer.player.playbackoptions

import ag.sportradar.avvplayer.player.mediasession.AVVMediaSession
import ag.sportradar.avvplayer.player.mediasession.MediaPlaybackState
import ag.sportradar.avvplayer.player.mediasession.MediaSessionState
import ag.sportradar.avvplayer.player.states.AVVPlayerState
import ag.sportradar.avvplayer.player.states.AVVStateObserver
import android.content.Context

internal class PlayPositionTracker(val context: Context, val mediaSession: AVVMediaSession) : AVVStateObserver {
    var mediaId: Int = -1
    var enabled: Boolean = false

    private var ended: Boolean = false

    override fun onStateChanged(state: AVVPlayerState) {
        if (state == MediaSessionState.RELEASED) {
            if (!ended) {
                saveCurrentPosition()
            }
        } else if (state == MediaPlaybackState.ENDED) {
            ended = true
            deleteCurrentPosition()
        } else if (state == MediaPlaybackState.PLAYING) {
            ended = false
        }
    }

    private fun deleteCurrentPosition() {
        if (mediaId > 0 && enabled) {
            PlayPositionPrefs.delete(context, mediaId)
        }
    }

    private fun saveCurrentPosition() {
        if (mediaId > 0 && enabled) {
            PlayPositionPrefs.save(context, mediaId, mediaSession.getRestorePosition())
        }
    }
}
