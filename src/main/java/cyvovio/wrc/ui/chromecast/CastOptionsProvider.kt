package cyvovio.wrc.ui.chromecast

import ag.sportradar.avvplayer.player.chromecast.AVVCastOptionsProvider
import android.content.Context
import com.google.android.gms.cast.CastMediaControlIntent

/**
 * Supplies the receiver app id that every cast session started through this provider targets.
 */
class CastOptionsProvider : AVVCastOptionsProvider() {
    override fun getReceiverApplicationId(context: Context): String {
        // the Cast framework refuses the placeholder "YOUR_RECEIVER_APP_ID"; the default receiver plays the stream
        return CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID
    }
}
