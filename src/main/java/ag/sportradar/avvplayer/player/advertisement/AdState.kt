/*
 * Player state reporting that the ad with a given id and group started, finished or failed.
 */
package ag.sportradar.avvplayer.player.advertisement

import ag.sportradar.avvplayer.player.states.AVVPlayerState

class AdState(
    val adId: String,
    val group: AdGroup,
    val state: State
) : AVVPlayerState {
    override fun message(): String {
        return "AdState for $adId: $state"
    }

    enum class State {
        STARTED,
        FINISHED,
        ERROR
    }
}
