/*
 * Names the three slots an ad can occupy during playback.
 */
package ag.sportradar.avvplayer.player.advertisement

enum class AdGroup {
    PRE_ROLL,
    MID_ROLL,
    POST_ROLL
}
