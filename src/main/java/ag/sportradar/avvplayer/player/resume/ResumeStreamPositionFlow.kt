/*
 * Decides where playback starts when a stream opens. create reads any saved position for the video
 * and derives the offered options, then either reports a position to the adapter at once or has
 * the delegate build an overlay whose callback later reports the choice and removes it.
 */
package ag.sportradar.avvplayer.player.resume

import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.player.mediasession.AVVStreamType
import ag.sportradar.avvplayer.player.metadata.AVVDate
import ag.sportradar.avvplayer.player.playbackoptions.AVVPlaybackOptions
import ag.sportradar.avvplayer.player.playbackoptions.PlayPosition
import ag.sportradar.avvplayer.player.playbackoptions.PlayPositionPrefs
import android.content.Context
import android.view.View
import android.view.ViewGroup

class ResumeStreamPositionFlow(
    val context: Context,
    val config: AVVConfig,
    val delegate: AVVResumeOverlayDelegate,
    val adapter: Adapter
) {
    val streamType: AVVStreamType = config.streamMetaData.streamType
    val distributionType: AVVStreamType = config.streamMetaData.distributionType
    val streamStartDate: AVVDate? = config.streamMetaData.date
    val playbackOptions: AVVPlaybackOptions = config.playbackOptions
    val videoId: Int = config.videoId

    fun create() {
        val savedPlayPosition = PlayPositionPrefs.get(context, videoId)
        val availableOptions = ResumeOptionAvailability(streamType, distributionType, savedPlayPosition != null)
            .getResumeOptions()

        if (playbackOptions.trackProgressEnabled) {
            // The overlay appears only with more than one option; example: VOD with no saved
            // position offers just FROM_START, so the overlay is skipped.
            if (playbackOptions.resumeOptionSelectionEnabled && availableOptions.count() > 1) {
                createResumeViewWithAvailableOptions(availableOptions, savedPlayPosition)
            } else {
                // Without an overlay, VOD uses the saved position when present, else the
                // configured one; LIVE distribution always goes live, ignoring any saved position.
                val playposition = when (distributionType) {
                    AVVStreamType.VOD -> {
                        if (savedPlayPosition != null && availableOptions.contains(ResumeOption.FROM_SAVED_POSITION)) {
                            savedPlayPosition
                        } else {
                            playbackOptions.playPosition
                        }
                    }
                    AVVStreamType.LIVE -> getLivePlayPosition()
                }
                adapter.onPlayPositionChosen(playposition)
            }
        } else {
            // With tracking off, saved positions are ignored; the VOD-as-live case still computes
            // a live position from the stream start date and the current time.
            if (streamType == AVVStreamType.VOD && distributionType == AVVStreamType.LIVE) {
                adapter.onPlayPositionChosen(PlayPosition.fakeLive(streamStartDate, System.currentTimeMillis(), playbackOptions.playPosition))
            } else {
                adapter.onPlayPositionChosen(playbackOptions.playPosition)
            }
        }
    }

    /**
     * The callback reports the chosen position before asking the adapter to remove the overlay;
     * nothing happens until the user taps a button.
     */
    private fun createResumeViewWithAvailableOptions(availableOptions: Array<ResumeOption>, savedPlayPosition: PlayPosition?) {
        val callback = object : AVVResumeViewCallback {
            override fun onResumeOptionSelected(resumeOption: ResumeOption) {
                val playPosition = when (resumeOption) {
                    ResumeOption.FROM_START -> {
                        // invoked when the user chooses to start from the beginning
                        if (streamType == AVVStreamType.VOD) {
                            playbackOptions.playPosition
                        } else {
                            // For live, starting over means the configured live start date as a
                            // unix position, or unix time 0 when none is set.
                            playbackOptions.liveStreamStartDate?.dateTime?.let { PlayPosition.unix(it.millis) } ?: PlayPosition.unix(0)
                        }
                    }
                    ResumeOption.FROM_SAVED_POSITION -> {
                        savedPlayPosition
                    }
                    ResumeOption.LIVE -> {
                        getLivePlayPosition()
                    }
                }
                // A null saved position falls back to the configured play position.
                adapter.onPlayPositionChosen(playPosition ?: playbackOptions.playPosition)
                adapter.onRemoveResumeView()
            }
        }
        // The delegate only builds the view; attaching it is left to the adapter.
        val resumeOverlayView = delegate.onCreateResumeView(adapter.getParentView(), availableOptions, callback, config)
        adapter.onResumeViewCreated(resumeOverlayView)
    }

    private fun getLivePlayPosition(): PlayPosition {
        // A VOD stream distributed as live gets a simulated live position
        return when {
            streamType == AVVStreamType.VOD -> PlayPosition.fakeLive(streamStartDate, System.currentTimeMillis(), playbackOptions.playPosition)
            else -> PlayPosition.live()
        }
    }

    fun onActivityPaused() {
    }

    fun onActivityResumed() {
    }

    /**
     * Host-side hooks: the flow gets its parent view here and sends chosen positions and overlay
     * lifecycle events back.
     */
    interface Adapter {
        fun getParentView(): ViewGroup
        fun onPlayPositionChosen(playPosition: PlayPosition)
        fun onResumeViewCreated(view: View)
        fun onRemoveResumeView()
    }
}
