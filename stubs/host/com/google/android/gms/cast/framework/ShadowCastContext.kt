// Stand-in for the Google Play services runtime behind the Cast framework, and for the Chromecast devices on the
// network: these machines have neither, so the real CastContext.getSharedInstance(context) fails to load its module
// ("No acceptable module com.google.android.gms.cast.framework.dynamite found"). These Robolectric shadows (registered
// in src/test/resources/robolectric.properties) build the shared CastContext as the framework does, from the
// OptionsProvider that the manifest names, with a SessionManager that finds no cast device: no session ever starts.
package com.google.android.gms.cast.framework

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import androidx.mediarouter.media.MediaRouteSelector
import com.google.android.gms.cast.CastMediaControlIntent
import org.robolectric.annotation.Implementation
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow

@Implements(CastContext::class)
class ShadowCastContext {
    private lateinit var options: CastOptions
    private lateinit var sessionManager: SessionManager

    @Implementation
    fun getCastOptions(): CastOptions = options

    @Implementation
    fun getSessionManager(): SessionManager = sessionManager

    @Implementation
    fun getCastState(): Int = CastState.NO_DEVICES_AVAILABLE

    @Implementation
    fun getMergedSelector(): MediaRouteSelector =
        if (options.receiverApplicationId.isNullOrEmpty()) MediaRouteSelector.EMPTY
        else MediaRouteSelector.Builder()
            .addControlCategory(CastMediaControlIntent.categoryForCast(options.receiverApplicationId))
            .build()

    companion object {
        private var shared: CastContext? = null
        private var sharedApplication: Application? = null

        /** The shared CastContext lives as long as its application (one per test). */
        @JvmStatic
        @Implementation
        fun getSharedInstance(): CastContext? = shared?.takeIf { sharedApplication === RuntimeEnvironment.getApplication() }

        @JvmStatic
        @Implementation
        fun getSharedInstance(context: Context): CastContext = getSharedInstance() ?: create(context.applicationContext).also {
            shared = it
            sharedApplication = RuntimeEnvironment.getApplication()
        }

        private fun create(context: Context): CastContext {
            val providerName = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
                ?.getString(CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY)
                ?: throw IllegalStateException("The manifest names no ${CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY}")
            val provider = Class.forName(providerName).getDeclaredConstructor().newInstance() as OptionsProvider
            return Shadow.newInstanceOf(CastContext::class.java).also {
                val shadow = Shadow.extract<ShadowCastContext>(it)
                shadow.options = provider.getCastOptions(context)
                shadow.sessionManager = Shadow.newInstanceOf(SessionManager::class.java)
            }
        }
    }
}

/** No cast device is in reach, so there is no session and no session event for the listeners. */
@Implements(SessionManager::class)
class ShadowSessionManager {

    @Implementation
    fun getCurrentSession(): Session? = null

    @Implementation
    fun getCurrentCastSession(): CastSession? = null

    @Implementation
    fun <T : Session> addSessionManagerListener(listener: SessionManagerListener<T>, sessionClass: Class<T>) {
    }

    @Implementation
    fun <T : Session> removeSessionManagerListener(listener: SessionManagerListener<T>, sessionClass: Class<*>) {
    }

    @Implementation
    fun endCurrentSession(stopCasting: Boolean) {
    }
}
