package ag.sportradar.avvplayer.player.tracks

/**
 * A helper track named "Off" with an empty language, representing disabled subtitles.
 */
class SubtitlesOff : AVVLanguageTrack("Off", "")
