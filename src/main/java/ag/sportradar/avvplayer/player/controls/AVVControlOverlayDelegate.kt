package ag.sportradar.avvplayer.player.controls

import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.player.mediasession.MediaControllable
import ag.sportradar.avvplayer.player.modes.AVVModeControllable
import ag.sportradar.avvplayer.player.ui.OverlayDelegate

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

/**
 * Supplies the player's control overlay. It builds the control view once through onCreateControls
 * and receives key events forwarded from the player. The event and config passed to onKeyDown are
 * nullable, so implementations must handle both being null.
 */
interface AVVControlOverlayDelegate : OverlayDelegate {

    /**
     * Called when the overlay needs to be created.
     *
     * @param parent The parent view group.
     * @param controlBinding The control binding.
     * @param mediaControllable The media controllable.
     * @param modeControllable The mode controllable.
     * @param config The player configuration.
     * @return Overlay view which will be added to the player controls.
     */
    fun onCreateControls(
        parent: ViewGroup,
        controlBinding: AVVPlayerControlBinding,
        mediaControllable: MediaControllable,
        modeControllable: AVVModeControllable,
        config: AVVConfig
    ): View

    /**
     * Called when a key is pressed. Overwrite this method to handle key events which are propagated to the player.
     *
     * @param keyCode The key code.
     * @param event The key event.
     * @param mediaControllable The media controllable.
     * @param config The player configuration.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?, mediaControllable: MediaControllable, config: AVVConfig?)
}
