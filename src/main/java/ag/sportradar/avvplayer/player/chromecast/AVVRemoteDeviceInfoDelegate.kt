/*
 * Contract for supplying the view displayed while content plays on a remote cast device.
 */
package ag.sportradar.avvplayer.player.chromecast

import ag.sportradar.avvplayer.player.ui.OverlayDelegate
import android.view.View
import android.view.ViewGroup

interface AVVRemoteDeviceInfoDelegate : OverlayDelegate {

    fun onCreateRemoteDeviceInfoView(parent: ViewGroup, remoteDeviceName: String): View

}
