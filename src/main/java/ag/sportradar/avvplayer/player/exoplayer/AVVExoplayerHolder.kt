/*
 * Builds one SimpleExoPlayer per holder from the caller's AVVPlayerSettings: buffer values become
 * a DefaultLoadControl, renderer flags become a DefaultRenderersFactory, and a
 * DefaultTrackSelector is kept as a public field so the video bitrate cap can be changed after
 * construction. Property initializers run top to bottom, so the load control and track selector
 * already exist when the player is built. createPlayerView attaches the player to a surface view,
 * and limitMaxVideoBitrateAccordingToConfig later adjusts what the shared track selector may pick.
 */
package ag.sportradar.avvplayer.player.exoplayer

import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.player.ui.AVVVideoSurfaceManager

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultAllocator

/**
 * This class encapsulates the [SimpleExoPlayer] instance.
 * */
internal class AVVExoplayerHolder(
    val context: Context,
    val settings: AVVPlayerSettings
) {

    /**
     * Giving the player a custom buffer setting.
     * ExoPlayer buffers video for a duration of 50 seconds, by default.
     * */
    private val bufferSettings = settings.bufferSettings

    /**
     * Preferred sound type of the video player.
     * */
    private val eAudioAttributes: AudioAttributes = AudioAttributes.Builder()
        .setUsage(C.USAGE_MEDIA)
        .setContentType(C.CONTENT_TYPE_MOVIE)
        .build()

    /**
     * Load control built from [bufferSettings].
     * */
    private val exoLoadControl = DefaultLoadControl.Builder()
        .setAllocator(DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
        .setBufferDurationsMs(
            bufferSettings.minimumBufferMs,
            bufferSettings.maximumBufferMs,
            bufferSettings.bufferForPlaybackMs,
            bufferSettings.bufferForPlaybackAfterReBufferMs
        )
        .setTargetBufferBytes(bufferSettings.targetBufferBytes)
        .setPrioritizeTimeOverSizeThresholds(bufferSettings.prioritizeTimeOverSizeThreshold)
        .build()

    /**
     * Track selector used by [simpleExoPlayer].
     * */
    val trackSelector = DefaultTrackSelector(context)

    /**
     * Must stay declared after exoLoadControl and trackSelector; if it were moved above them, the
     * builder would read properties that are not yet initialized.
     */
    val simpleExoPlayer: SimpleExoPlayer = SimpleExoPlayer.Builder(context, buildRenderersFactory())
        .setTrackSelector(trackSelector)
        .setLoadControl(exoLoadControl)
        .build().apply {
            // Passing true makes the player handle audio focus itself for these media attributes.
            setAudioAttributes(eAudioAttributes, true)
        }

    /**
     * Creates the video surface view attached to [simpleExoPlayer].
     * */
    fun createPlayerView(): View {
        // Each call creates a new surface manager using the surface type from settings, so every
        // call returns a different view bound to the same player.
        return AVVVideoSurfaceManager(context, settings.preferredSurfaceType).let { videoSurfaceManager ->
            videoSurfaceManager.view.apply {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                )
            }
            videoSurfaceManager.setPlayer(simpleExoPlayer)
            videoSurfaceManager.view
        }
    }

    /**
     * Caps video selection at config.quality.maxBitrate in bits per second; with 3000000, only
     * video tracks up to 3 Mbps meet this constraint.
     */
    fun limitMaxVideoBitrateAccordingToConfig(config: AVVConfig) {
        val maxVideoBitrate = config.quality.maxBitrate //In bps.
        trackSelector.apply {
            // Parameters start from a fresh builder rather than the selector's current ones, so
            // any other parameter set earlier on trackSelector returns to its default.
            val parametersSpecifier = DefaultTrackSelector.ParametersBuilder(context).apply {
                setMaxVideoBitrate(maxVideoBitrate)
            }.build()
            setParameters(parametersSpecifier)
        }
    }

    /**
     * Returns a new [RenderersFactory] configured from the renderer settings.
     * */
    private fun buildRenderersFactory(): RenderersFactory {
        return DefaultRenderersFactory(this.context)
            .setExtensionRendererMode(
                when (settings.rendererSettings.useExtensionRenderer) {
                    true -> if (settings.rendererSettings.preferExtensionRenderer)
                        DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                    else
                        DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
                    else -> DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF
                }
            )
            .experimentalSetForceAsyncQueueingSynchronizationWorkaround(settings.rendererSettings.asyncQueueingSynchronizationEnabled)
            .experimentalSetAsynchronousBufferQueueingEnabled(settings.rendererSettings.asynchronousBufferQueueingEnabled)
            .experimentalSetSynchronizeCodecInteractionsWithQueueingEnabled(settings.rendererSettings.synchronizeCodecInteractionsWithQueueingEnabled)
    }




}
