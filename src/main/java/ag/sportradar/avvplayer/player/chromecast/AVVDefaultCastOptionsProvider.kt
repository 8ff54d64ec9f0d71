/*
 * Concrete options provider that keeps the default expanded-controls activity and returns an empty
 * string as receiver application ID.
 */
package ag.sportradar.avvplayer.player.chromecast

import android.content.Context

class AVVDefaultCastOptionsProvider : AVVCastOptionsProvider() {
    override fun getReceiverApplicationId(context: Context) = ""
}
