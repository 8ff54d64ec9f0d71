package cyvovio.wrc

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds; fails after 5 s. */
fun waitFor(condition: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

/** A private field's value, read as the class that declares it. */
fun Any.field(name: String): Any? =
    generateSequence<Class<*>>(javaClass) { it.superclass }.first { c -> c.declaredFields.any { it.name == name } }
        .getDeclaredField(name).apply { isAccessible = true }.get(this)
