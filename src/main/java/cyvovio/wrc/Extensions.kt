/*
 * Small Android helpers used across the app. They cover reaching the App instance, hiding the soft
 * keyboard, checking orientation and the tablet resource flag, converting sp and dp to pixels,
 * building ordinal day suffixes, rewriting URL query strings, appending text conditionally, and
 * parsing dates leniently. The helpers share no state. The only order that matters is that App
 * must be the application class for the casts to succeed.
 */
package cyvovio.wrc

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Paint
import android.net.Uri
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * The cast throws ClassCastException if the application context is not an App.
 */
internal val Context.app: App
    get() = this.applicationContext as App

internal val Activity.app: App
    get() = this.applicationContext as App

/**
 * Kotlin compiles the Context.app getter to a JVM method named getApp(Context). This function
 * would get the same signature, so JvmName renames it to avoid a declaration clash.
 */
@JvmName("getAppOf")
internal fun Context.getApp(): App = app

internal fun Activity.hideSoftKeyboard() {
    // If no view has focus, nothing is hidden and the keyboard stays as it is.
    var view = this.currentFocus

    if (view != null) {
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

internal fun TextView.underline() {
    // OR-ing keeps the existing paint flags, such as anti-aliasing, and only adds underline.
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
}

internal inline fun ViewGroup.forEach(action: (View) -> Unit) {
    // The range is fixed from childCount when the loop starts.
    for (index in 0 until childCount) {
        action(getChildAt(index))
    }
}

internal fun Fragment.hideSoftKeyboard() {
    // When the fragment is not attached, activity is null and the call does nothing.
    this.activity?.hideSoftKeyboard()
}

internal val Activity.isPortrait: Boolean
    get() {
        return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

internal val Context.isPortrait: Boolean
    get() {
        return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

internal val Activity.isLandscape: Boolean
    get() {
        return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

internal val Context.isLandscape: Boolean
    get() {
        return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

internal val Context.isTablet: Boolean
    get() {
        // The value comes from a boolean resource, so it follows whichever resource qualifier the
        // configuration selects.
        return resources.getBoolean(R.bool.isTablet)
    }

internal fun Float.sp2px(): Float {
    // System display metrics are used, so no Context is needed.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, Resources.getSystem().displayMetrics)
}

internal fun Float.dp2px(): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics)
}

internal fun Int.sp2px(): Int {
    // toInt truncates. For example, 3 sp at a scale of 1.5 gives 4.5, which becomes 4.
    return this.toFloat().sp2px().toInt()
}

internal fun Int.dp2px(): Int {
    return this.toFloat().dp2px().toInt()
}

internal fun DateTime.dayOfMonthSuffix(): String {
    // Days 11 to 13 take "th" even though 11 % 10 is 1. For example, the 12th, not the 12nd.
    if (dayOfMonth in 11..13) return "th"

    // The last digit picks the suffix: 22 % 10 = 2 gives "nd", 31 gives "st", and 20 gives "th".
    return when (dayOfMonth % 10) {
        1 -> "st"
        2 -> "nd"
        3 -> "rd"
        else -> "th"
    }
}

/**
 * The query is rebuilt with every existing value re-encoded, and key k is set to the single value
 * v. For example, "p?a=1&a=2" with k "b" and v "c d" gives "p?a=1&a=2&b=c%20d". Any exception
 * returns the receiver unchanged.
 */
internal fun String.addQueryParameter(k: String, v: String): String {
    return try {
        var result = ""

        val uri = Uri.parse(this)
        // mutableMapOf keeps insertion order, so an existing k keeps its position and a new k goes
        // last.
        val params = mutableMapOf<String, List<String>>()

        for (it in uri.queryParameterNames)
            params[it] = uri.getQueryParameters(it)

        params[k] = listOf(v)

        params.forEach {
            if (result.isNotEmpty())
                result += "&"

            result += it.value.joinToString("&") { value -> "${Uri.encode(it.key)}=${Uri.encode(value)}" }
        }

        // encodedQuery stops the already-encoded pairs from being encoded a second time.
        uri.buildUpon().encodedQuery(result).build().toString()
    } catch (ignored: Exception) {
        this
    }
}

internal fun String.plusIf(predicate: (String) -> Boolean, plus: String): String {
    return if (predicate(this)) "$this$plus" else this
}

internal fun String.toDateTime(pattern: String): DateTime? {
    return try {
        // An unparseable string or an invalid pattern is caught, and the method returns null.
        DateTime.parse(this, DateTimeFormat.forPattern(pattern))
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
