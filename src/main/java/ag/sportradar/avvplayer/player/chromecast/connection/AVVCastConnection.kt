/*
 * Process-wide singleton that follows Cast sessions through the Cast framework's session manager
 * and relays their events to registered listeners. When a session starts or resumes, it notifies
 * connection listeners and registers callbacks on three custom message namespaces. When a session
 * ends or fails to start or resume, it reports a disconnect and removes those callbacks.
 * Stream-position messages are parsed into the latest live-window progress, which is stored in
 * currentCastProgress and pushed to progress listeners; error and heartbeat messages go to their
 * own listener lists. The seek helpers turn player-relative positions into receiver positions
 * using that stored progress.
 */
package ag.sportradar.avvplayer.player.chromecast.connection

import ag.sportradar.avvplayer.util.AVVDateUtil
import ag.sportradar.avvplayer.util.AVVLog
import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import org.json.JSONObject

/**
 * Log tag for the progress and heartbeat debug output.
 */
private const val tag = "AVVCastConnection"

/**
 * Custom namespace on which the receiver sends stream position data; its callback checks the
 * incoming namespace against this before parsing.
 */
private const val messageChannelId = "urn:x-cast:avvpl.streamPositionData"

private const val heartbeatChannelId = "urn:x-cast:avvpl.heartbeat"

private const val errorChannelId = "urn:x-cast:avvpl.error"

/**
 * The private constructor leaves the companion instance as the only object, so all listeners and
 * progress state are shared process-wide.
 */
class AVVCastConnection private constructor() : SessionManagerListener<CastSession> {

    /**
     * getInstance returns the same object as the instance field, so Java callers can reach it
     * through a static method.
     */
    companion object {
        /** Return the global instance */
        @JvmField
        val instance = AVVCastConnection()

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * May be null when there is no shared CastContext; every use below goes through a safe call,
     * so registration, seeks and lookups then do nothing.
     */
    val sessionManager: SessionManager? =
        CastContext.getSharedInstance()?.sessionManager

    /**
     * The add methods skip duplicates, and dispatch iterates a toList copy, so a listener can
     * remove itself inside its callback without a ConcurrentModificationException.
     */
    private val castConnectionListeners = ArrayList<AVVCastConnectionListener>()

    /**
     * @see currentCastProgress
     */
    private val castMediaProgressListeners = ArrayList<AVVCastMediaProgressListener>()

    private val castHeartbeatListeners = ArrayList<AVVCastHeartbeatListener>()
    private val castErrorListeners = ArrayList<AVVCastErrorListener>()

    /**
     * Latest live window information received from the receiver.
     * Holds default values until the first stream progress message has arrived.
     */
    var currentCastProgress: AVVCastMediaProgress = AVVCastMediaProgress()

    /**
     * Runs once, when the singleton is created; destroy is the only counterpart, and this class
     * has no method that registers it again.
     */
    init {
        sessionManager?.addSessionManagerListener(this, CastSession::class.java)
    }

    fun addCastConnectionListener(castConnectionListener: AVVCastConnectionListener) {
        if (!castConnectionListeners.contains(castConnectionListener)) {
            castConnectionListeners.add(castConnectionListener)
        }
    }

    fun removeCastConnectionListener(castConnectionListener: AVVCastConnectionListener) {
        castConnectionListeners.remove(castConnectionListener)
    }

    @Deprecated("Will be removed. Heartbeat Errors will be delivered over CastErrorListener ")
    fun addCastHeartbeatListener(castHeartbeatListener: AVVCastHeartbeatListener) {
        if (!castHeartbeatListeners.contains(castHeartbeatListener)) {
            castHeartbeatListeners.add(castHeartbeatListener)
        }
    }

    @Deprecated("Will be removed. Heartbeat Errors will be delivered over CastErrorListener ")
    fun removeCastHeartbeatListener(castHeartbeatListener: AVVCastHeartbeatListener) {
        castHeartbeatListeners.remove(castHeartbeatListener)
    }

    fun addCastErrorListener(castErrorListener: AVVCastErrorListener) {
        if (!castErrorListeners.contains(castErrorListener)) {
            castErrorListeners.add(castErrorListener)
        }
    }

    fun removeCastErrorListener(castErrorListener: AVVCastErrorListener) {
        castErrorListeners.remove(castErrorListener)
    }

    /**
     * @see currentCastProgress
     */
    fun addMediaProgressListener(castMediaProgressListener: AVVCastMediaProgressListener) {
        if (!castMediaProgressListeners.contains(castMediaProgressListener)) {
            castMediaProgressListeners.add(castMediaProgressListener)
        }
    }

    /**
     * @see currentCastProgress
     */
    fun removeMediaProgressListener(castMediaProgressListener: AVVCastMediaProgressListener) {
        castMediaProgressListeners.remove(castMediaProgressListener)
    }

    /**
     * Public so a caller can attach the channel callbacks to a session that is already active;
     * session start and resume call it as well.
     */
    fun subscribeMessageChannels(castSession: CastSession) {
        castSession.setMessageReceivedCallbacks(messageChannelId, getStreamPositionMessageCallback())
        castSession.setMessageReceivedCallbacks(heartbeatChannelId, getHeartbeatMessageCallback())
        castSession.setMessageReceivedCallbacks(errorChannelId, getErrorMessageCallback())
    }

    /**
     * Creates a fresh ErrorChannelParser for each message and forwards the parsed code to every
     * error listener without filtering it.
     */
    private fun getErrorMessageCallback(): Cast.MessageReceivedCallback {
        return Cast.MessageReceivedCallback { _, namespace, message ->
            if (namespace == errorChannelId) {
                val parser = ErrorChannelParser()
                val errorCode = parser.parse(message)
                val callbacks = castErrorListeners.toList()

                callbacks.forEach {
                    it.onCastError(errorCode)
                }

            }
        }
    }

    /**
     * Only a non-null parse result replaces currentCastProgress and is forwarded. A message the
     * parser rejects leaves the previous progress in place and notifies nobody.
     */
    private fun getStreamPositionMessageCallback(): Cast.MessageReceivedCallback {
        return Cast.MessageReceivedCallback { _, namespace, message ->
            if (namespace == messageChannelId) {
                AVVLog.debugProgress(tag, message)
                val parser = MessageChannelParser()
                parser.parse(message)?.let { result ->
                    currentCastProgress = result
                    val callbacks = castMediaProgressListeners.toList()
                    callbacks.forEach {
                        it.onCastMediaProgressUpdate(currentCastProgress)
                    }
                }
            }
        }

    }

    /**
     * The message content is only logged; any message on this channel counts as an invalid
     * heartbeat and is reported to each heartbeat listener.
     */
    private fun getHeartbeatMessageCallback(): Cast.MessageReceivedCallback {
        return Cast.MessageReceivedCallback { _, namespace, message ->
            if (namespace == heartbeatChannelId) {
                AVVLog.d(tag, message)
                castHeartbeatListeners.toList().forEach {
                    it.onCastHeartbeatInvalid()
                }
            }
        }
    }

    /**
     * Mirrors subscribeMessageChannels by removing the callbacks for all three namespaces.
     */
    private fun unsubscribeMessageChannel(castSession: CastSession) {
        castSession.removeMessageReceivedCallbacks(messageChannelId)
        castSession.removeMessageReceivedCallbacks(heartbeatChannelId)
        castSession.removeMessageReceivedCallbacks(errorChannelId)
    }

    /**
     * A session end, a failed resume and a failed start all take the same path: report the
     * disconnect, then drop that session's channel callbacks.
     */
    override fun onSessionEnded(session: CastSession, error: Int) {
        castConnectionListeners.toList().forEach { it.onCastApplicationDisconnected(session) }
        unsubscribeMessageChannel(session)
    }

    override fun onSessionEnding(session: CastSession) {
        //NOP
    }

    /**
     * Resume and start share the connect path. The device name comes from the session manager's
     * current session, not from the session argument.
     */
    override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
        castConnectionListeners.toList().forEach { it.onCastApplicationConnected(session, getCastDeviceName()) }
        subscribeMessageChannels(session)
    }

    override fun onSessionResumeFailed(session: CastSession, error: Int) {
        castConnectionListeners.toList().forEach { it.onCastApplicationDisconnected(session) }
        unsubscribeMessageChannel(session)
    }

    override fun onSessionResuming(session: CastSession, sessionId: String) {
        //NOP
    }

    override fun onSessionStarted(session: CastSession, sessionId: String) {
        castConnectionListeners.toList().forEach { it.onCastApplicationConnected(session, getCastDeviceName()) }
        subscribeMessageChannels(session)
    }

    override fun onSessionStartFailed(session: CastSession, error: Int) {
        castConnectionListeners.toList().forEach { it.onCastApplicationDisconnected(session) }
        unsubscribeMessageChannel(session)
    }

    override fun onSessionStarting(session: CastSession) {
        //NOP
    }

    /**
     * Suspension is ignored, so listeners see no disconnect and channel callbacks stay registered
     * until the session ends or resumes.
     */
    override fun onSessionSuspended(session: CastSession, reason: Int) {
        //NOP
    }

    /**
     * Unregisters only the session listener; the listener lists and currentCastProgress are kept.
     */
    fun destroy() {
        sessionManager?.removeSessionManagerListener(this, CastSession::class.java)
    }

    /**
     * positionMs is relative to the live window, so the receiver position is liveWindowStart +
     * positionMs; for example, a start of 60000 and a positionMs of 5000 seek to 65000.
     * Long.MAX_VALUE is passed through unchanged rather than added, since adding to it would
     * overflow.
     */
    fun seekTo(positionMs: Long) {
        val seekToMs = if (positionMs < Long.MAX_VALUE) {
            currentCastProgress.liveWindowStart + positionMs
        } else {
            Long.MAX_VALUE
        }

        val options = MediaSeekOptions.Builder()
            .setPosition(seekToMs)
            .build()

        // Does nothing when there is no current session or media client.
        sessionManager?.currentCastSession?.remoteMediaClient?.seek(options)
    }

    /**
     * Seeks by wall-clock time: the timestamp is sent as an ISO date under "date" in customData,
     * and no position is set on the options.
     */
    fun seekToUnixTimestamp(unixTimestamp: Long) {
        val seekOptionsBuilder = MediaSeekOptions.Builder()

        val customData = JSONObject()

        customData.put("date", AVVDateUtil.createISODateFromUnixTimestamp(unixTimestamp))

        val seekOptions = seekOptionsBuilder
            .setCustomData(customData)
            .build()

        sessionManager?.currentCastSession?.remoteMediaClient?.seek(seekOptions)
    }

    /**
     * seekTo treats the sum as relative to the window; with currentPosition 30000 and
     * seekForwardMs 10000, it seeks to liveWindowStart + 40000.
     */
    fun seekForward(seekForwardMs: Long) {
        seekTo(currentCastProgress.currentPosition + seekForwardMs)
    }

    /**
     * Yields a negative offset when seekBackwardMs exceeds currentPosition; neither this method
     * nor seekTo clamps it.
     */
    fun seekBackward(seekBackwardMs: Long) {
        seekTo(currentCastProgress.currentPosition - seekBackwardMs)
    }

    /**
     * A session that is still connecting also counts as connected.
     */
    val isCastConnected: Boolean get() {
        val castSession = sessionManager?.currentCastSession
        return castSession != null && (castSession.isConnected || castSession.isConnecting)
    }

    /**
     * Falls back to an empty string when the session has no cast device, so callers always get a
     * non-null name.
     */
    private fun getCastDeviceName(session: CastSession): String {
        return session.castDevice?.friendlyName ?: ""
    }

    fun getCastDeviceName(): String {
        return sessionManager?.currentCastSession?.let { getCastDeviceName(it) } ?: ""
    }

    /**
     * Returns an empty string if the session, client, media info or metadata is missing, or if the
     * key has no value.
     */
    fun getExtraFromRemoteMediaClient(key: String): String {
        return sessionManager?.currentCastSession?.remoteMediaClient?.mediaInfo?.metadata?.getString(key) ?: ""
    }
}
