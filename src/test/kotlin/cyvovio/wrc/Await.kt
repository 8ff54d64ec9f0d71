package cyvovio.wrc

import android.os.Looper
import io.reactivex.Single
import io.reactivex.observers.TestObserver
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Subscribes and runs the main looper until the Single ends (it answers on the main thread) or 5 s pass. */
fun <T : Any> Single<T>.await(): TestObserver<T> = test().apply {
    repeat(500) {
        if (valueCount() + errorCount() > 0) return@apply
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Runs the main looper, its clock 10 ms on a round (delayed messages of other loopers come due), until the condition holds; fails after 5 s. */
fun waitFor(condition: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}
