package ag.sportradar.avvplayer.player.exoplayer

import com.google.android.exoplayer2.DefaultLoadControl

/**
 * This object defines the [minimumBufferMs], [maximumBufferMs], [bufferForPlaybackMs]
 * and [bufferForPlaybackAfterReBufferMs] parameters that control media buffering in the
 * [ExoPlayer].
 * These values should be freely adjusted according to the use case requirements.
 * */
open class AVVBufferSettings {

    /**
     * Minimum duration of media that needs to be buffered for playback to start or resume after the user
     * has manually paused playback, or has seeked, or after the player fell below [bufferForPlaybackAfterReBufferMs].
     * The default value is 50000ms.
     * */
    open val minimumBufferMs = DefaultLoadControl.DEFAULT_MIN_BUFFER_MS

    /**
     * Maximum duration of media that needs to be buffered for playback to start or resume after the user
     * has manually paused playback, or has seeked, or after the player fell below [bufferForPlaybackAfterReBufferMs].
     * The default value is 50000ms.
     * */
    open val maximumBufferMs = DefaultLoadControl.DEFAULT_MAX_BUFFER_MS

    /**
     * Minimum duration of media that needs to be buffered for playback to start or resume.
     * The default value is 2500ms.
     * */
    open val bufferForPlaybackMs = DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS

    /**
     * Minimum duration of media that must be buffered for playback to resume after a rebuffer.
     * The default value is 5000ms.
     * */
    open val bufferForPlaybackAfterReBufferMs = DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS

    /**
     * A target buffer size in bytes.
     * If set to [C.LENGTH_UNSET], the target buffer size will be calculated based on the
     * selected tracks, and will increase when higher quality tracks are selected.
     * See [setTargetBufferBytes] parameter of [DefaultLoadControl.Builder].
     * */
    open val targetBufferBytes = DefaultLoadControl.DEFAULT_TARGET_BUFFER_BYTES

    /**
     * [ExoPlayer] loads data with an asynchronous loading thread, both before and during playback.
     * During playback, [ExoPlayer] will attempt to buffer data in increments of a target buffer
     * size in bytes.
     * A growing buffer is prioritized according to the duration of the data buffered. When enabled,
     * this option means that once the specified [targetBufferBytes] has been reached,
     * buffered data is prioritized according to the duration of the buffered data rather than the
     * size of the buffer.
     *
     * @see [DefaultLoadControl.Builder.setPrioritizeTimeOverSizeThresholds]
     */
    open val prioritizeTimeOverSizeThreshold = false
}
