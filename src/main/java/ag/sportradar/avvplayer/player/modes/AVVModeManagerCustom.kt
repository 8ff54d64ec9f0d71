/*
 * Tracks inline and presentation modes for a player whose fullscreen layout is arranged by the
 * embedding code. Each mode change first updates the state observable through the property setter.
 * It then hands the mode, container and view to FullscreenLayoutChangesDelegate, which rearranges
 * the layout. This class moves the view itself only when putting it back into the container.
 */
package ag.sportradar.avvplayer.player.modes

import ag.sportradar.avvplayer.player.mediasession.MediaControllable
import ag.sportradar.avvplayer.player.states.AVVStateObservable
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup

internal class AVVModeManagerCustom(
    private val initialMode: PlayerMode,
    private val playerContainer: ViewGroup?,
    private val playerView: View,
    private val stateObservable: AVVStateObservable,
    private val mediaSession: MediaControllable,
    private val layoutChangesDelegate: FullscreenLayoutChangesDelegate
) : ModeManager {

    private val presentationModeOnly = playerContainer == null
    override fun getCurrentMode(): PlayerMode = currentPlayerMode
    override fun presentationModeOnly(): Boolean = presentationModeOnly

    private var currentPlayerMode: PlayerMode = initialMode
        private set(value) {
            field = value
            stateObservable.changeState(value)
        }

    /**
     * Unlike AVVModeManager, this ignores the current mode and always targets playerContainer,
     * detaching the view first because a view can have only one parent.
     */
    override fun setPlayerViewToContainer() {
        val parent = playerView.parent as? ViewGroup
        parent?.removeView(playerView)
        playerContainer?.addView(playerView)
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
     * Like exitPresentationMode, this acts only from the opposite mode; starting INLINE, two calls
     * in a row produce a single delegate callback.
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

    private fun changeMode(mode: PlayerMode) {
        // Returning early on an unchanged mode prevents duplicate state notifications and delegate
        // calls.
        if (currentPlayerMode == mode) return

        // Observers learn the new mode before the delegate rearranges the layout.
        currentPlayerMode = mode
        layoutChangesDelegate.onModeChangedTo(currentPlayerMode, playerContainer, playerView)
    }

    override fun onConfigurationChanged(config: Configuration) {
        // nothing to perform here for the custom player
    }

    override fun release() {
        // custom player doesn't have a fullscreen dialog to release
    }
}
