/*
 * Writes debug messages to logcat only in debug builds.
 */
package cyvovio.wrc

import android.util.Log

object WRLog {
    fun d(tag: String, msg: String) {
        if (BuildConfig.DEBUG) Log.d(tag, msg)
    }
}
