package cyvovio.wrc

import android.content.Context
import android.os.Bundle
import com.google.android.gms.measurement.api.AppMeasurementSdk
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The names of the events logged to Firebase Analytics. Its measurement lives as long as the test JVM and takes one
 * event interceptor (it refuses a second), so the tests share this one.
 */
object FirebaseEvents : AppMeasurementSdk.EventInterceptor {
    private val names = CopyOnWriteArrayList<String>()
    private var installed = false

    /** Starts a new record and returns it; Firebase adds to it on its own worker thread. */
    fun record(context: Context): List<String> {
        if (!installed) AppMeasurementSdk.getInstance(context).setEventInterceptor(this)
        installed = true
        names.clear()
        return names
    }

    override fun interceptEvent(origin: String, name: String, params: Bundle, timestamp: Long) {
        names.add(name)
    }
}
