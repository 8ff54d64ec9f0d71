/*
 * Moves the player view between an inline container and a fullscreen dialog to realize the inline
 * and presentation modes. The public mode calls all funnel into changeMode, which records the new
 * mode and then reparents the view in setPlayerView. Recording the mode notifies the state
 * observable through the property setter. The dialog forwards key presses to the player, and
 * closing the dialog either releases the media session or drops back to inline mode.
 */
package ag.sportradar.avvplayer.player.modes

import ag.sportradar.avvplayer.player.AVVPlayer
import ag.sportradar.avvplayer.player.mediasession.MediaSessionControllerListener
import ag.sportradar.avvplayer.player.states.AVVStateObservable
import ag.sportradar.avvplayer.player.ui.AVVPlayerFullscreenDialog
import android.content.Context
import android.content.res.Configuration
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

internal class AVVModeManager(
    context: Context,
    private val initialMode: PlayerMode,
    private val playerContainer: ViewGroup?,
    private val playerView: View,
    private val stateObservable: AVVStateObservable,
    private val mediaSession: MediaSessionControllerListener,
    avvPlayer: AVVPlayer
) : ModeManager {

    /**
     * With no container there is nowhere to show the view inline, so the player is treated as
     * presentation-only.
     */
    private val presentationModeOnly = playerContainer == null
    override fun getCurrentMode(): PlayerMode = currentPlayerMode

    override fun presentationModeOnly(): Boolean = presentationModeOnly

    private var currentPlayerMode: PlayerMode = initialMode
        /**
         * Every later assignment, including each mode change, is pushed to stateObservable; the
         * initial value is not, because a property initializer bypasses the setter.
         */
        private set(value) {
            field = value
            stateObservable.changeState(value)
        }

    private val fullscreenDialog: AVVPlayerFullscreenDialog = AVVPlayerFullscreenDialog(context, object : AVVPlayerFullscreenDialog.FullScreenDialogOnKeyDownListener {
        override fun onKeyDown(keyCode: Int, event: KeyEvent) {
            avvPlayer.onKeyDown(keyCode, event)
        }
    }).also {
        // A player that starts in presentation mode without a container has no inline mode to fall
        // back to, so closing the dialog ends the media session; every other case returns to
        // inline mode.
        it.setOnDismissListener {
            if (initialMode == PlayerMode.PRESENTATION && presentationModeOnly)
                mediaSession.release()
            else
                exitPresentationMode()
        }
    }

    /**
     * The constructor never attaches playerView; this places it wherever the current mode puts it,
     * for example inside the dialog when the player starts in PRESENTATION.
     */
    override fun setPlayerViewToContainer() {
        setPlayerView(currentPlayerMode)
    }

    override fun toggleMode() {
        // a player started in presentation mode never toggles
        if (initialMode == PlayerMode.PRESENTATION) return

        changeMode(
            if (currentPlayerMode == PlayerMode.INLINE)
                PlayerMode.PRESENTATION
            else
                PlayerMode.INLINE
        )
    }

    /**
     * Both this and exitPresentationMode act only from the opposite mode, so repeated orientation
     * callbacks leave the view where it already is.
     */
    override fun enterPresentationMode() {
        if (currentPlayerMode == PlayerMode.INLINE) {
            changeMode(PlayerMode.PRESENTATION)
        }
    }

    override fun exitPresentationMode() {
        if (currentPlayerMode == PlayerMode.PRESENTATION) {
            changeMode(PlayerMode.INLINE)
        }
    }

    override fun onConfigurationChanged(config: Configuration) {
        // Only the dialog reacts to configuration changes, and the config argument itself is not
        // consulted.
        fullscreenDialog.onConfigurationChanged()
    }

    private fun changeMode(mode: PlayerMode) {
        // Returning early on an unchanged mode avoids a duplicate state notification and a
        // needless reparent.
        if (currentPlayerMode == mode) return

        // The new mode is published before the view moves, so observers hear of it while the view
        // is still in its old parent.
        currentPlayerMode = mode
        setPlayerView(mode)
    }

    private fun setPlayerView(mode: PlayerMode) {
        // An Android view can have only one parent, so it must be detached from the container or
        // dialog before it is added elsewhere.
        val parent = playerView.parent as? ViewGroup
        parent?.removeView(playerView)

        when (mode) {
            PlayerMode.INLINE -> {
                playerContainer?.addView(playerView)
                fullscreenDialog.hide()
                fullscreenDialog.showSystemUI()
            }
            PlayerMode.PRESENTATION -> {
                fullscreenDialog.show()
                fullscreenDialog.contentView.addView(playerView)
            }
        }
    }

    override fun release() {
        fullscreenDialog.dismiss()
    }
}
