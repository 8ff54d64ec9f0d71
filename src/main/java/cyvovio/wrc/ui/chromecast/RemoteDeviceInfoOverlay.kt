/*
 * Supplies the view the player shows while playback runs on a cast device. It inflates the layout
 * under the given parent, without attaching it, and fills its text with the device's name.
 */
package cyvovio.wrc.ui.chromecast

import ag.sportradar.avvplayer.player.chromecast.AVVRemoteDeviceInfoDelegate
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cyvovio.wrc.R

class RemoteDeviceInfoOverlay : AVVRemoteDeviceInfoDelegate {

    override fun onCreateRemoteDeviceInfoView(parent: ViewGroup, remoteDeviceName: String): View {
        // create your remote device info view from parent
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_remotedeviceinfo, parent, false)
        // set information about your remote device
        val remoteDeviceText = view.findViewById<TextView>(R.id.remoteDeviceText)
        // The device name fills the format argument of the string resource.
        remoteDeviceText.text = view.resources.getString(R.string.this_video_is_playing_on, remoteDeviceName)
        return view
    }
}
