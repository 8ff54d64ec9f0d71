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
    /**
     * Written by the test thread and read on Firebase's worker thread, hence volatile.
     */
    @Volatile private var since = 0L

    /**
     * Starts a new record and returns it; Firebase adds to it on its own worker thread. An event carries the time it was
     * logged, so one that an earlier test logged and that reaches the worker after this start stays out.
     */
    fun record(context: Context): List<String> {
        // The flag makes sure setEventInterceptor is called only once.
        if (!installed) AppMeasurementSdk.getInstance(context).setEventInterceptor(this)
        installed = true
        since = System.currentTimeMillis()
        // The same list is cleared and reused, so a list returned earlier shows the new record.
        names.clear()
        return names
    }

    override fun interceptEvent(origin: String, name: String, params: Bundle, timestamp: Long) {
        if (timestamp >= since) names.add(name)
    }
}
