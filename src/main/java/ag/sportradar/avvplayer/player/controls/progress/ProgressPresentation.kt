/*
 * Turns player progress callbacks into UI values and pushes them to the listener. Each
 * onMediaProgressChanged picks a MediaProgressUIValues strategy from this asset's stream type and
 * distributionType. It then works out the duration to show, updates the strategy and notifies the
 * listener. onScrubMove only changes the position in the strategy picked last, then notifies
 * again. distributionType is lateinit and must be set before the first progress call, or Kotlin
 * throws UninitializedPropertyAccessException. streamStartDate may stay null.
 */
package ag.sportradar.avvplayer.player.controls.progress

import ag.sportradar.avvplayer.player.mediasession.AVVStreamType
import ag.sportradar.avvplayer.player.metadata.AVVDate

class ProgressPresentation(val listener: MediaProgressUiUpdateListener) {

    /**
     * Null until the first progress change, so an earlier onScrubMove updates and notifies
     * nothing.
     */
    var mediaProgressUIValues : MediaProgressUIValues? = null
    lateinit var streamType : AVVStreamType
    lateinit var distributionType : AVVStreamType
    var streamStartDate : AVVDate? = null

    /**
     * Last duration handed to the strategy. It differs from the real duration only for a VOD with
     * a LIVE distribution type and a known start date.
     */
    var fakeDuration : Long = 0

    fun onMediaProgressChanged(progressMs: Long, bufferProgressMs: Long, durationMs: Long, streamType: AVVStreamType, currentMillis: Long) {
        this.streamType = streamType
        // A new strategy is created on every progress call, so a scrub position only lasts until
        // the next progress update.
        mediaProgressUIValues = pickMediaProgressUiValues(streamType, distributionType)
        val fakeDuration = calculateFakeDuration(streamType, distributionType, currentMillis, streamStartDate, durationMs)
        this.fakeDuration = fakeDuration
        mediaProgressUIValues?.update(progressMs, bufferProgressMs, fakeDuration)
        mediaProgressUIValues?.let { listener.onMediaProgressUiUpdate(it) }
    }

    fun onScrubMove(positionMs: Long) {
        mediaProgressUIValues?.update(positionMs)
        mediaProgressUIValues?.let { listener.onMediaProgressUiUpdate(it) }

    }

    /**
     * Any pairing other than VOD on VOD or VOD on LIVE, including a LIVE asset, falls through to
     * the livestream strategy.
     */
    private fun pickMediaProgressUiValues(thisAssetType: AVVStreamType, parentAssetType: AVVStreamType): MediaProgressUIValues {
        if (parentAssetType == AVVStreamType.VOD && thisAssetType == AVVStreamType.VOD) {
            return MediaProgressUIValuesVod()
        } else if (parentAssetType == AVVStreamType.LIVE && thisAssetType == AVVStreamType.VOD) {
            return MediaProgressUIValuesVodPremiere()
        } else {
            return MediaProgressUIValuesLivestream()
        }
    }

    /**
     * Given a start date from the VOD and the current time we can simulate an always growing timer. This is only virtual.
     */
    private fun calculateFakeDuration(thisAssetType: AVVStreamType, parentAssetType: AVVStreamType, currentMillis: Long, vodStartDate: AVVDate?, duration: Long): Long {
        // if stream type is VOD and we watch VOD we don't want the progress to go over the actual duration.
        if (parentAssetType == AVVStreamType.VOD && thisAssetType == AVVStreamType.VOD) {
            return duration
        } else if (parentAssetType == AVVStreamType.LIVE && thisAssetType == AVVStreamType.VOD) {
                // E.g. a start of 1000000 ms and a current time of 1300000 ms give 300000, which
                // is used only if it is not above the real duration. A null start date, or an
                // elapsed time past the duration, falls through to the real duration.
                val vodTimeStamp = vodStartDate?.dateTime?.millis
                if (vodTimeStamp != null) {
                    val currentDuration = currentMillis - vodTimeStamp
                    if (currentDuration <= duration) {
                        return currentDuration
                    }
                }
        }
        return duration
    }
}
