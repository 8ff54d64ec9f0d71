/*
 * The states of the player UI, from no player to picture-in-picture.
 */
package cyvovio.wrc.ui.player

enum class PlayerUiState {
    STATE_NO_ACTIVE_PLAYER,
    STATE_INLINE,
    STATE_FULLSCREEN,
    STATE_FAKE_PICTURE_IN_PICTURE,
    STATE_PICTURE_IN_PICTURE
}
