/*
 * Callback through which AVVModeManagerCustom hands off layout work after each mode switch.
 */
package ag.sportradar.avvplayer.player.modes

import android.view.View
import android.view.ViewGroup

interface FullscreenLayoutChangesDelegate {
    fun onModeChangedTo(mode: PlayerMode, playerContainer: ViewGroup?, playerView: View)
}
