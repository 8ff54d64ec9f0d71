/*
 * Three choices for where playback starts: beginning, saved position, live.
 */
package ag.sportradar.avvplayer.player.resume

enum class ResumeOption { FROM_START, FROM_SAVED_POSITION, LIVE }
