/*
 * Works out which resume options to offer from the distribution type and whether a play position
 * was saved.
 */
package ag.sportradar.avvplayer.player.resume

import ag.sportradar.avvplayer.player.mediasession.AVVStreamType
import kotlin.collections.mutableListOf

class ResumeOptionAvailability(
    val streamType: AVVStreamType,
    val distributionType: AVVStreamType,
    val playPositionSaved: Boolean,
) {
    fun getResumeOptions(): Array<ResumeOption> {
        val options = when (distributionType) {
            AVVStreamType.VOD -> mutableListOf(ResumeOption.FROM_START, ResumeOption.FROM_SAVED_POSITION)
            AVVStreamType.LIVE -> mutableListOf(ResumeOption.FROM_START, ResumeOption.FROM_SAVED_POSITION, ResumeOption.LIVE)
        }
        // Example: LIVE distribution with nothing saved yields FROM_START and LIVE; VOD with
        // nothing saved yields only FROM_START.
        if (!playPositionSaved) {
            options.remove(ResumeOption.FROM_SAVED_POSITION)
        }
        return options.toTypedArray()
    }
}
