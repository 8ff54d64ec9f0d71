package cyvovio.wrc.ui.chromecast

import ag.sportradar.avvplayer.player.chromecast.AVVCastOptionsProvider
import android.content.Context

class CastOptionsProvider : AVVCastOptionsProvider() {
    override fun getReceiverApplicationId(context: Context): String {
        return "YOUR_RECEIVER_APP_ID"
    }
}
