package cyvovio.wrc

import android.os.Looper
import io.reactivex.Single
import io.reactivex.observers.TestObserver
import org.robolectric.Shadows.shadowOf

/** Subscribes and runs the main looper until the Single ends (it answers on the main thread) or 5 s pass. */
fun <T : Any> Single<T>.await(): TestObserver<T> = test().apply {
    // 500 rounds of 10 ms make the 5 s limit. After that the observer is returned as it is,
    // possibly without a value.
    repeat(500) {
        if (valueCount() + errorCount() > 0) return@apply
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
