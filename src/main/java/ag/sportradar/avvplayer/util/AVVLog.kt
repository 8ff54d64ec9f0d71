package ag.sportradar.avvplayer.util

import ag.sportradar.avvplayer.player.settings.AVVSettings
import android.util.Log

/**
 * The library's logcat output, switched by [AVVSettings.enableLogcatOutput]:
 * [d], [e], [w] and [v] write while showLogs is on, [debugProgress] while showProgressLogs is on.
 */
object AVVLog {

    fun d(tag: String, msg: String) {
        if (AVVSettings.instance.showLogs) Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        if (AVVSettings.instance.showLogs) Log.e(tag, msg)
    }

    fun w(tag: String, msg: String) {
        if (AVVSettings.instance.showLogs) Log.w(tag, msg)
    }

    fun v(tag: String, msg: String) {
        if (AVVSettings.instance.showLogs) Log.v(tag, msg)
    }

    fun debugProgress(tag: String, msg: String) {
        if (AVVSettings.instance.showProgressLogs) Log.d(tag, msg)
    }
}
