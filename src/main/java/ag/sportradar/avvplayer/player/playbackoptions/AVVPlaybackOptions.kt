/*
 * Holds the mutable settings that decide how playback starts: whether progress is tracked, whether
 * the user is offered a resume choice, a live stream's start date, auto-play and the initial play
 * position. Instances come only from the nested Builder, whose flags start at false and whose date
 * starts at null; each setter returns the builder so calls can be chained, and build copies the
 * builder's current values into a new object.
 */
package ag.sportradar.avvplayer.player.playbackoptions

import ag.sportradar.avvplayer.config.AVVConfigItem
import ag.sportradar.avvplayer.player.mediasession.AVVStreamType
import ag.sportradar.avvplayer.player.metadata.AVVDate

class AVVPlaybackOptions private constructor(
    var trackProgressEnabled: Boolean,
    var resumeOptionSelectionEnabled: Boolean,
    var liveStreamStartDate: AVVDate?,
    var autoPlay: Boolean,
    var playPosition: PlayPosition
) : AVVConfigItem<AVVPlaybackOptions> {

    /**
     * Use [AVVPlaybackOptions.Builder] for creating new instances.
     */
    class Builder constructor(streamType: AVVStreamType) {
        private var trackProgressEnabled = false
        private var resumeOptionSelectionEnabled = false
        private var liveStreamStartDate: AVVDate? = null
        private var autoPlay = false
        /**
         * The start position is picked once from the constructor's stream type and is replaced by
         * any later playPosition call.
         */
        private var startPosition: PlayPosition = defaultPlayPosition(streamType)

        private fun defaultPlayPosition(streamType: AVVStreamType): PlayPosition {
            return when (streamType) {
                // VOD starts at 0 ms, while live starts at the live edge, whose value is UNSET.
                AVVStreamType.VOD -> PlayPosition.fromStart()
                AVVStreamType.LIVE -> PlayPosition.live()
            }
        }

        fun autoPlay(autoPlay: Boolean) = apply { this.autoPlay = autoPlay }

        fun playPosition(playPosition: PlayPosition) = apply { this.startPosition = playPosition }

        fun resumeOptionSelectionEnabled(enabled: Boolean) = apply { this.resumeOptionSelectionEnabled = enabled }

        fun trackProgressEnabled(enabled: Boolean) = apply { this.trackProgressEnabled = enabled }

        fun liveStreamStartDate(date: String, pattern: String) =
            apply { this.liveStreamStartDate = AVVDate(date, pattern) }

        fun liveStreamStartDate(date: String) =
            apply { this.liveStreamStartDate = AVVDate(date) }


        /**
         * Each call creates a new instance from the current builder values, so one builder can
         * produce several option objects.
         */
        fun build() = AVVPlaybackOptions(
            trackProgressEnabled = trackProgressEnabled,
            resumeOptionSelectionEnabled = resumeOptionSelectionEnabled,
            liveStreamStartDate = liveStreamStartDate,
            autoPlay = autoPlay,
            playPosition = startPosition
        )
    }
}
