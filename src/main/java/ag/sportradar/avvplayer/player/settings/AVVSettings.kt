/*
 * Keeps player-wide settings on one shared instance: two internal log flags, both on by default
 * and set together, plus calls that start licence setup and wipe every stored play position.
 */
package ag.sportradar.avvplayer.player.settings

import ag.sportradar.avvplayer.player.licencing.AVVLicence
import ag.sportradar.avvplayer.player.playbackoptions.PlayPositionPrefs

import android.content.Context

import kotlin.jvm.JvmStatic

class AVVSettings {
    internal var showLogs = true
    internal var showProgressLogs = true
    fun checkLicence(licence: AVVLicence) {
        licence.initLicence()
    }

    fun enableLogcatOutput(logs: Boolean, progressLogs: Boolean) {
        showLogs = logs
        showProgressLogs = progressLogs
    }

    fun wipeAllSavedPlayPositions(context: Context) {
        PlayPositionPrefs.deleteAll(context)
    }

    companion object {
        /**
         * JvmStatic lets Java callers read the shared instance without going through Companion.
         */
        @JvmStatic
        val instance = AVVSettings()
    }
}
