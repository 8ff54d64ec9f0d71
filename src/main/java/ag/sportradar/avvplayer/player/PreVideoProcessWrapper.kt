/*
 * Runs the steps shown before playback. start() builds a preview flow; when it reports it has
 * finished, a resume-position flow is built, and the position chosen there goes to the subclass's
 * onPlayStream. Both flows add and remove their views as layers on the shared playerView. Each
 * flow field stays set while its step runs and is cleared when it completes.
 */
package ag.sportradar.avvplayer.player

import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.player.playbackoptions.PlayPosition
import ag.sportradar.avvplayer.player.preview.PreviewFlow
import ag.sportradar.avvplayer.player.resume.ResumeStreamPositionFlow
import ag.sportradar.avvplayer.player.ui.AVVPlayerView
import ag.sportradar.avvplayer.player.ui.OverlayDelegates
import ag.sportradar.avvplayer.player.ui.OverlayType

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * Shows content that should be displayed before the video is started.
 * E.g. a preview video or a resume option to resume from a certain position.
 * This also keeps track of the lifecycle of the containing fragment/activity.
 */
internal abstract class PreVideoProcessWrapper(
    val context: Context,
    val config: AVVConfig,
    val overlays: OverlayDelegates,
    val playerView: AVVPlayerView
) {
    var previewFlow: PreviewFlow? = null
    var resumeStreamPositionFlow: ResumeStreamPositionFlow? = null

    /**
     * Receives the position picked in the resume step, after the preview step has finished.
     */
    abstract fun onPlayStream(playPosition: PlayPosition)

    /**
     * Starts the preview flow.
     */
    fun start() {
        previewFlow = PreviewFlow(
            config,
            overlays.preview,
            object : PreviewFlow.Adapter {
                override fun onPreviewFinished() {
                    // When done, we create the resume flow
                    createResumeView()
                    // createResumeView runs first, so for a moment both flow fields are set.
                    previewFlow = null
                }

                // Both flows use playerView as their parent, so their layers share it with the
                // player's other overlays.
                override fun getParentView(): ViewGroup {
                    return playerView
                }

                override fun onPreviewViewCreated(view: View) {
                    // Use the preview overlay
                    playerView.addLayer(OverlayType.PREVIEW, view)
                }

                override fun onRemovePreviewView() {
                    playerView.removeLayer(OverlayType.PREVIEW)
                }
            }
        )

        previewFlow?.create()
    }

    private fun createResumeView() {
        resumeStreamPositionFlow = ResumeStreamPositionFlow(
            context,
            config,
            overlays.resume,
            object : ResumeStreamPositionFlow.Adapter {
                override fun onPlayPositionChosen(playPosition: PlayPosition) {
                    onPlayStream(playPosition)
                    // Cleared only after onPlayStream returns, so the resume flow still gets
                    // lifecycle calls while that call runs.
                    resumeStreamPositionFlow = null
                }

                override fun getParentView(): ViewGroup {
                    return playerView
                }

                override fun onResumeViewCreated(view: View) {
                    // Use the resume overlay
                    playerView.addLayer(OverlayType.RESUME, view)
                }

                override fun onRemoveResumeView() {
                    playerView.removeLayer(OverlayType.RESUME)
                }

            }
        )

        resumeStreamPositionFlow?.create(
        )
    }

    /**
     * Forwards to whichever flows are still set; once both steps have completed this does nothing.
     */
    fun onActivityResumed() {
        previewFlow?.onActivityResumed()
        resumeStreamPositionFlow?.onActivityResumed()
    }

    /**
     * Same forwarding as onActivityResumed, for the pause event.
     */
    fun onActivityPaused() {
        previewFlow?.onActivityPaused()
        resumeStreamPositionFlow?.onActivityPaused()
    }
}
