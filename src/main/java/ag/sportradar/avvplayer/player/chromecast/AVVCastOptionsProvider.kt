/*
 * Supplies the Cast framework with its options. Subclasses give the receiver application ID, and
 * the expanded-controls activity name defaults to AVVDefaultCastExpandedController. getCastOptions
 * uses that one activity name both as the media notification's tap target and as the expanded
 * controller, so overriding getExpandedControlsActivityName changes both. No extra session
 * providers are registered.
 */
package ag.sportradar.avvplayer.player.chromecast

import ag.sportradar.avvplayer.player.chromecast.widgets.AVVDefaultCastExpandedController
import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.NotificationOptions

abstract class AVVCastOptionsProvider : OptionsProvider {
    abstract fun getReceiverApplicationId(context: Context): String
    open fun getExpandedControlsActivityName(): String =
        AVVDefaultCastExpandedController::class.java.name

    override fun getAdditionalSessionProviders(context: Context): MutableList<SessionProvider>? = null

    override fun getCastOptions(context: Context): CastOptions {
        val targetActivityClassName = getExpandedControlsActivityName()

        val notificationOptions = NotificationOptions.Builder()
            .setTargetActivityClassName(targetActivityClassName).build()
        val mediaOptions = CastMediaOptions.Builder().setNotificationOptions(notificationOptions)
            .setExpandedControllerActivityClassName(targetActivityClassName).build()

        // The receiver ID is asked for on each getCastOptions call, with the context the framework
        // passes in.
        return CastOptions.Builder().setReceiverApplicationId(getReceiverApplicationId(context))
            .setCastMediaOptions(mediaOptions).build()
    }
}
