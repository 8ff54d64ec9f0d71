/*
 * Ad listener that shows the wrapped interstitial as soon as it finishes loading.
 */
package cyvovio.wrc.ui

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd

class ShowWhenLoadedAdListener internal constructor(private val ad: PublisherInterstitialAd) : AdListener() {

    override fun onAdLoaded() {
        ad.show()
    }

}
