package ag.sportradar.avvplayer.player.advertisement

/**
 * Both callbacks identify the AdGroup, so one listener can serve pre-, mid- and post-rolls.
 */
interface AVVAdvertisementListener {

    /**
     * Will be called on ad state changes, e.g. ad started/finished/error.
     * @param adState the new state of the ad
     */
    fun onAdStateChanged(adState: AdState)

    /**
     * Will be called to notify that there are no ads for the given group.
     * @param group the group that has no ads
     */
    fun onNoAdsForGroup(group: AdGroup)
}
