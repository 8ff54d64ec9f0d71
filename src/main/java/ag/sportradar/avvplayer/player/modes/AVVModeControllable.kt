/*
 * Contract for switching a player between inline and presentation modes and for querying its mode
 * and presentation-only status.
 */
package ag.sportradar.avvplayer.player.modes

import android.content.res.Configuration

interface AVVModeControllable {
    fun toggleMode()
    fun enterPresentationMode()
    fun exitPresentationMode()
    fun getCurrentMode(): PlayerMode
    fun presentationModeOnly(): Boolean
    fun onConfigurationChanged(config: Configuration)
}
