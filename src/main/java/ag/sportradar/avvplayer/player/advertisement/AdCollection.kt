/*
 * Keeps pre-roll, mid-roll and post-roll ads in three lists, each in insertion order. Each add
 * method either builds an ad from an id and url, plus time and loop for mid-rolls, or appends an
 * ad that is already built.
 */
package ag.sportradar.avvplayer.player.advertisement

class AdCollection {
    private val preRollList = ArrayList<AVVAdvertisement>()
    private val midRollList = ArrayList<AVVAdvertisement>()
    private val postRollList = ArrayList<AVVAdvertisement>()

    /**
     * preRolls and postRolls return the live lists, so callers can change them, while midRolls is
     * typed read-only.
     */
    val preRolls: MutableList<AVVAdvertisement>
        get() = preRollList
    val midRolls: List<AVVAdvertisement>
        get() = midRollList
    val postRolls: MutableList<AVVAdvertisement>
        get() = postRollList

    fun addPreRoll(id: String, url: String) {
        preRollList.add(AVVAdvertisement.Builder(id, url).build())
    }

    fun addMidRoll(id: String, url: String, time: Int, loop: Boolean) {
        midRollList.add(AVVAdvertisement.Builder(id, url).loop(loop).time(time).build())
    }

    fun addPostRoll(id: String, url: String) {
        postRollList.add(AVVAdvertisement.Builder(id, url).build())
    }

    fun addMidRoll(ad: AVVAdvertisement) {
        midRollList.add(ad)
    }

    fun addPreRoll(ad: AVVAdvertisement) {
        preRollList.add(ad)
    }

    fun addPostRoll(ad: AVVAdvertisement) {
        postRollList.add(ad)
    }
}
