/*
 * Picks the video surface type from the preferred one and the SDK level, falling back from
 * SURFACE_VIEW to TEXTURE_VIEW below Lollipop.
 */
package ag.sportradar.avvplayer.player.ui

import ag.sportradar.avvplayer.player.exoplayer.AVVVideoSurfaceType
import android.os.Build

class VideoSurfaceTypeChooser(
    private val sdkVersion: Int,
    private val preferredSurfaceType: AVVVideoSurfaceType
) {

    fun determineSurfaceType(): AVVVideoSurfaceType {
        if (preferredSurfaceType == AVVVideoSurfaceType.TEXTURE_VIEW) {
            return preferredSurfaceType
        } else if (preferredSurfaceType == AVVVideoSurfaceType.SURFACE_VIEW && sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
            return AVVVideoSurfaceType.TEXTURE_VIEW
        } else {
            return preferredSurfaceType
        }
    }
}
