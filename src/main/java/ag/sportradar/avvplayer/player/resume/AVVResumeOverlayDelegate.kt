/*
 * Builds a resume overlay view for a parent, offering the given options and reporting the pick via
 * callback.
 */
package ag.sportradar.avvplayer.player.resume

import ag.sportradar.avvplayer.config.AVVConfig
import android.view.View
import android.view.ViewGroup

interface AVVResumeOverlayDelegate {
    fun onCreateResumeView(
        parent: ViewGroup,
        availableOptions: Array<ResumeOption>,
        callback: AVVResumeViewCallback,
        config: AVVConfig
    ): View
}
