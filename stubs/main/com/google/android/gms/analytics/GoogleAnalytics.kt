// Stand-in for Google Analytics (play-services-analytics): the served 8.4.0 fails at run time against
// play-services-basement 18. It has the members the app calls; a tracker logs each hit it is sent (tag GAv4)
// instead of sending it to the analytics service.
package com.google.android.gms.analytics

import android.content.Context
import android.util.Log

class GoogleAnalytics private constructor(private val context: Context) {

    fun newTracker(configResId: Int): Tracker = Tracker(context.resources.getResourceEntryName(configResId))

    companion object {
        private var instance: GoogleAnalytics? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): GoogleAnalytics =
            instance ?: GoogleAnalytics(context.applicationContext).also { instance = it }
    }
}

class Tracker internal constructor(private val config: String) {
    private var screenName: String? = null

    fun setScreenName(screenName: String?) {
        this.screenName = screenName
    }

    fun send(params: Map<String, String>) {
        val hit = screenName?.let { params + ("&cd" to it) } ?: params
        Log.v("GAv4", "Hit for $config: $hit")
    }
}

class HitBuilders {
    open class HitBuilder(hitType: String) {
        protected val params = mutableMapOf("&t" to hitType)

        fun build(): Map<String, String> = params.toMap()
    }

    class EventBuilder : HitBuilder("event") {
        fun setCategory(category: String) = apply { params["&ec"] = category }
        fun setAction(action: String) = apply { params["&ea"] = action }
        fun setLabel(label: String) = apply { params["&el"] = label }
    }

    class ScreenViewBuilder : HitBuilder("screenview")
}
