/*
 * Callbacks that report a receiver session connecting, together with the device name, or
 * disconnecting.
 */
package ag.sportradar.avvplayer.player.chromecast.connection

import com.google.android.gms.cast.framework.CastSession

interface AVVCastConnectionListener {

    fun onCastApplicationConnected(session: CastSession, castDeviceName: String)

    fun onCastApplicationDisconnected(castSession: CastSession)
}
