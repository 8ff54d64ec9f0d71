/*
 * Holds one reference for each overlay delegate the player uses: watermark, error, preview, ads,
 * controls, resume, features, end screen, loading indicator, debug, subtitles and remote device
 * info. All of them except error are lateinit, so each must be assigned before it is first read.
 * The class has no logic of its own: it only groups the delegates so they can be passed around and
 * reached by name.
 */
package ag.sportradar.avvplayer.player.ui

import ag.sportradar.avvplayer.player.advertisement.AVVAdvertisementOverlayDelegate
import ag.sportradar.avvplayer.player.chromecast.AVVRemoteDeviceInfoDelegate
import ag.sportradar.avvplayer.player.controls.AVVControlOverlayDelegate
import ag.sportradar.avvplayer.player.debug.AVVDebugViewDelegate
import ag.sportradar.avvplayer.player.endscreen.AVVEndScreenOverlayDelegate
import ag.sportradar.avvplayer.player.error.AVVErrorOverlayDelegate
import ag.sportradar.avvplayer.player.feature.AVVFeatureOverlayDelegate
import ag.sportradar.avvplayer.player.loadingindicator.AVVLoadingIndicatorOverlayDelegate
import ag.sportradar.avvplayer.player.preview.AVVPreviewOverlayDelegate
import ag.sportradar.avvplayer.player.resume.AVVResumeOverlayDelegate
import ag.sportradar.avvplayer.player.tracks.captions.SubtitleOverlayDelegate
import ag.sportradar.avvplayer.player.watermark.AVVWatermarkOverlayDelegate

internal class OverlayDelegates {
    /**
     * Reading any lateinit delegate here before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var watermark: AVVWatermarkOverlayDelegate
    /**
     * The only nullable delegate, so it can be absent or cleared, and callers must handle null.
     */
    var error: AVVErrorOverlayDelegate? = null
    lateinit var preview: AVVPreviewOverlayDelegate
    lateinit var ads: AVVAdvertisementOverlayDelegate
    lateinit var controls: AVVControlOverlayDelegate
    lateinit var resume: AVVResumeOverlayDelegate
    lateinit var features: AVVFeatureOverlayDelegate
    lateinit var endScreen: AVVEndScreenOverlayDelegate
    lateinit var loadingIndicator: AVVLoadingIndicatorOverlayDelegate
    lateinit var debug: AVVDebugViewDelegate
    lateinit var subtitles: SubtitleOverlayDelegate
    lateinit var remoteDeviceInfo: AVVRemoteDeviceInfoDelegate
}
