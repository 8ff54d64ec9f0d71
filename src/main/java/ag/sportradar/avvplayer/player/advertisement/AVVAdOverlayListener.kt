/*
 * Callbacks through which an ad view reports that its ad started, finished or failed.
 */
package ag.sportradar.avvplayer.player.advertisement

interface AVVAdOverlayListener {
  fun onAdStart(group: AdGroup, ad: AVVAdvertisement)
  fun onAdFinish(group: AdGroup, ad: AVVAdvertisement)
  fun onAdError(group: AdGroup, ad: AVVAdvertisement)
}
