/*
 * Holds the current player UI state and logs each newly assigned state's name.
 */
package cyvovio.wrc.ui.player

import android.util.Log

class PlayerStateManager {

    var currentPlayerState: PlayerUiState = PlayerUiState.STATE_NO_ACTIVE_PLAYER
    set(value) {
        field = value
        Log.d("PlayerStateManager",value.name)
    }
}
