package ag.sportradar.avvplayer.player.states

/**
 * Parent of the different player states.
 */
interface AVVPlayerState {

    /**
     * Each state needs to be able to convert to a message
     */
    fun message(): String
}
