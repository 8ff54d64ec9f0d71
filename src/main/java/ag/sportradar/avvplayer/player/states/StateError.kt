package ag.sportradar.avvplayer.player.states

import ag.sportradar.avvplayer.player.error.AVVError
import ag.sportradar.avvplayer.player.error.AVVRestorePlayer

/**
 * If an error occur the event changes the current error state also.
 */
class StateError(val error: AVVError) : AVVPlayerState {

    /**
     * If an error state appears it has the [AVVRestorePlayer] to retry the operation.
     */
    lateinit var restorePlayer: AVVRestorePlayer

    /**
     * Error state converted to a nice message.
     */
    override fun message() = "${this::class.java.simpleName}: ${error.localizedDescription}"
}
