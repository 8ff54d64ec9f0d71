/*
 * Writes a debug log entry naming each of five DRM callbacks ExoPlayer reports to this analytics
 * listener, then forwards the call to the interface's default method. Nothing is stored between
 * calls, and the log text holds only the callback name, not the event time or error details.
 */
package ag.sportradar.avvplayer.player.exoplayer

import ag.sportradar.avvplayer.util.AVVLog

import com.google.android.exoplayer2.analytics.AnalyticsListener

/**
 * Exoplayer [AnalyticsListener] which logs DRM related video player events.
 * */
internal class AVVExoAnalyticsListener : AnalyticsListener {
    override fun onDrmKeysLoaded(eventTime: AnalyticsListener.EventTime) {
        AVVLog.d(LOG_TAG, "onDrmKeysLoaded")
        super.onDrmKeysLoaded(eventTime)
    }

    override fun onDrmKeysRestored(eventTime: AnalyticsListener.EventTime) {
        AVVLog.d(LOG_TAG, "onDrmKeysRestored")
        super.onDrmKeysRestored(eventTime)
    }

    override fun onDrmSessionAcquired(eventTime: AnalyticsListener.EventTime) {
        AVVLog.d(LOG_TAG, "onDrmSessionAcquired")
        super.onDrmSessionAcquired(eventTime)
    }

    /**
     * Only the callback name is logged; the exception goes to the default method unchanged.
     */
    override fun onDrmSessionManagerError(eventTime: AnalyticsListener.EventTime, error: Exception) {
        AVVLog.d(LOG_TAG, "onDrmSessionManagerError")
        super.onDrmSessionManagerError(eventTime, error)
    }

    override fun onDrmSessionReleased(eventTime: AnalyticsListener.EventTime) {
        AVVLog.d(LOG_TAG, "onDrmSessionReleased")
        super.onDrmSessionReleased(eventTime)
    }

    companion object {
        private const val LOG_TAG = "AVVAnalyticsListener"
    }

}
