package ag.sportradar.avvplayer.player.chromecast.connection

import ag.sportradar.avvplayer.player.mediasession.AVVStreamType
import ag.sportradar.avvplayer.player.metadata.AVVDate

/**
 * Playback snapshot sent from the Cast receiver, all times in milliseconds. For live streams,
 * duration and currentPosition are measured from liveWindowStart. For VOD, both window fields stay
 * 0.
 */
data class AVVCastMediaProgress(
    /**
     * Total media duration or live window length in milliseconds
     */
    val duration: Long = 0,

    /**
     * Current media playback position or offset from live window start in milliseconds
     */
    val currentPosition: Long = 0,

    /**
     * Whether a commercial break is currently playing
     */
    val isBreak: Boolean = false,

    /**
     * Live window start in milliseconds (0 if not live)
     */
    val liveWindowStart: Long = 0,

    /**
     * Live window end in milliseconds (0 if not live)
     */
    val liveWindowEnd: Long = 0,

    /**
     * Media is VOD or LIVE
     */
    val streamType: AVVStreamType = AVVStreamType.VOD,

    /**
     * Distribution type of the playing asset.
     * This can differ from streamType; defaults to streamType.
     */
    val distributionType: AVVStreamType = streamType,

    /**
     * Scheduled start of the live stream, if known.
     */
    val scheduledFor: AVVDate? = null,

    /**
     * Cast controls
     */
    val castControls: CastControls = CastControls()


)
