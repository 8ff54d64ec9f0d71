/*
 * Lists the live indicator's states: off, at the live edge, or behind it.
 */
package ag.sportradar.avvplayer.player.controls.progress

enum class LiveIndicatorState {
    DISABLED,
    LIVE,
    DVR
}
