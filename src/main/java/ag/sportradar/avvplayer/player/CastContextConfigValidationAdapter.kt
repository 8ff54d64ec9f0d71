/*
 * Answers the receiver id check from the shared CastContext's cast options; a missing context,
 * options or id, or an empty id, gives false.
 */
package ag.sportradar.avvplayer.player

import ag.sportradar.avvplayer.config.ConfigValidationAdapter
import com.google.android.gms.cast.framework.CastContext

class CastContextConfigValidationAdapter internal constructor(): ConfigValidationAdapter {

    override fun hasCastReceiverId(): Boolean {
        return !CastContext.getSharedInstance()?.castOptions?.receiverApplicationId.isNullOrEmpty()
    }
}
