/*
 * Contract for building the failure view from the parent, the error, the skin and a restore
 * handle.
 */
package ag.sportradar.avvplayer.player.error

import ag.sportradar.avvplayer.player.skin.Skin
import ag.sportradar.avvplayer.player.ui.OverlayDelegate
import android.view.View
import android.view.ViewGroup

interface AVVErrorOverlayDelegate : OverlayDelegate {
    fun onCreateErrorView(parent: ViewGroup, error: AVVError, skin: Skin, restoreData: AVVRestorePlayer): View
}
