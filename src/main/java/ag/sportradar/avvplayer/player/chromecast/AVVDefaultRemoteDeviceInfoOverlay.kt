/*
 * Builds the default overlay shown while playback runs on a remote device. It inflates a layout
 * and fills its message text with the device name.
 */
package ag.sportradar.avvplayer.player.chromecast

import ag.sportradar.avvplayer.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class AVVDefaultRemoteDeviceInfoOverlay : AVVRemoteDeviceInfoDelegate {

    override fun onCreateRemoteDeviceInfoView(parent: ViewGroup, remoteDeviceName: String): View {
        // attachToRoot is false, so the returned view is not yet added to parent and the caller
        // must attach it.
        val overlay = LayoutInflater.from(parent.context).inflate(
            R.layout.avv_remote_device_info,
            parent,
            false
        )
        overlay.findViewById<TextView>(R.id.userMessage).text = parent.resources.getString(R.string.avv_remote_device_info_text, remoteDeviceName)
        return overlay
    }

}
