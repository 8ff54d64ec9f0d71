package ag.sportradar.avvplayer.player.mediasession

import ag.sportradar.avvplayer.player.playbackoptions.PlayPosition
import ag.sportradar.avvplayer.player.tracks.AVVBitrateTrack
import ag.sportradar.avvplayer.player.tracks.AVVLanguageTrack

/**
 * Defines what AVVMediaController should be able to do
 */
interface MediaControllable {

    /**
     * Starts playback
     */
    fun play()

    /**
     * Starts playback from the start
     */
    fun replay()

    /**
     * Pauses playback
     */
    fun pause()

    /**
     * Seeks to the live edge
     */
    fun seekToLive()

    /**
     * Seeks to a specific position in milliseconds
     */
    fun seekTo(positionMs: Long)

    /**
     * Quick seeks by provided milliseconds backwards
     */
    fun rewind(rewindMs: Long)

    /**
     * Quick seeks by provided milliseconds forward
     */
    fun fastForward(fastForwardMs: Long)

    /**
     * Seeks to total stream duration times percentage
     */
    fun seekToPercentage(percentage: Double)

    /**
     * Seeks to certain PlayPosition
     */
    fun seekToPlayPosition(playPosition: PlayPosition)

    /**
     * Seeks to given unix time stamp
     */
    fun seekToUnixTimeStamp(unixTimeStampMs: Long)

    /**
     * Switches to another Language/audio track, which is passed,
     * and maintains the subtitle selection
     */
    fun switchAudio(languageTrack: AVVLanguageTrack)

    /**
     * Switches to another Language/subtitle track, which is passed,
     * and maintains the audio selection
     */
    fun switchSubtitle(languageTrack: AVVLanguageTrack)

    /**
     * Switches to another Quality track, which is passed
     */
    fun switchVideoQuality(bitrateTrack: AVVBitrateTrack)

    /**
     * Returns current playback state represented as boolean
     */
    val isPlaying: Boolean
}
