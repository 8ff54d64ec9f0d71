package ag.sportradar.avvplayer.player.advertisement.ima

import ag.sportradar.avvplayer.R
import ag.sportradar.avvplayer.player.advertisement.AVVAdOverlayListener
import ag.sportradar.avvplayer.player.advertisement.AVVAdvertisement
import ag.sportradar.avvplayer.player.advertisement.AVVAdvertisementOverlayDelegate
import ag.sportradar.avvplayer.player.advertisement.AdGroup
import ag.sportradar.avvplayer.util.AVVLog
import ag.sportradar.avvplayer.util.AVVUrlUtil

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class AVVIMAOverlay : AVVAdvertisementOverlayDelegate, com.google.ads.interactivemedia.v3.api.AdErrorEvent.AdErrorListener, com.google.ads.interactivemedia.v3.api.AdEvent.AdEventListener, com.google.ads.interactivemedia.v3.api.AdsLoader.AdsLoadedListener {
    private val TAG = "AVVIMAOverlay"
    private var manager: com.google.ads.interactivemedia.v3.api.AdsManager? = null
    private var adsLoader: com.google.ads.interactivemedia.v3.api.AdsLoader? = null
    lateinit var observer: AVVAdOverlayListener
    lateinit var ad: AVVAdvertisement
    lateinit var group: AdGroup
    private var isPlaying: Boolean = false
    override fun onCreateAdView(parent: ViewGroup, ad: AVVAdvertisement, group: AdGroup, listener: AVVAdOverlayListener): View {
        AVVLog.d(TAG, "onCreateAdView: ${ad.id}")
        destroy()
        observer = listener
        this.ad = ad
        this.group = group
        val view = LayoutInflater.from(parent.context).inflate(R.layout.avv_ad_overlay, parent, false)
        val adUiContainer = view.findViewById<View>(R.id.adOverlay) as ViewGroup
        view.post {
            loadAd(ad, adUiContainer)
        }
        return view
    }

    override fun adIsPlaying(): Boolean = isPlaying

    override fun pauseAd() {
        manager?.pause()
    }

    override fun resumeAd() {
        manager?.resume()
    }

    private fun loadAd(ad: AVVAdvertisement, adUiContainer: ViewGroup) {

        val sdkFactory = com.google.ads.interactivemedia.v3.api.ImaSdkFactory.getInstance()
        val adDisplayContainer = com.google.ads.interactivemedia.v3.api.ImaSdkFactory.createAdDisplayContainer(adUiContainer, com.google.ads.interactivemedia.v3.api.ImaSdkFactory.createSdkOwnedPlayer(adUiContainer.context, adUiContainer))
        val settings = sdkFactory.createImaSdkSettings()

        adsLoader = sdkFactory.createAdsLoader(adUiContainer.context, settings, adDisplayContainer)

        val url = AVVUrlUtil.addHttpToUrl(ad.url)

        val request = sdkFactory.createAdsRequest()
        request.adTagUrl = url

        AVVLog.v(TAG, "Load Ad ${ad.id}: $url")
        adsLoader?.addAdErrorListener(this)
        adsLoader?.addAdsLoadedListener(this)
        adsLoader?.requestAds(request)
    }

    override fun onAdEvent(adEvent: com.google.ads.interactivemedia.v3.api.AdEvent?) {
        AVVLog.d(TAG, "onAdEvent: ${adEvent?.type}")
        when (adEvent?.type) {

            com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.LOADED -> {
                manager?.start()
            }
            com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.STARTED -> {
                isPlaying = true
                observer.onAdStart(group, ad)
            }
            com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                destroy()
                observer.onAdFinish(group, ad)

            }
            else -> {}
        }
    }

    override fun destroy() {
        AVVLog.d(TAG, "destroy")
        adsLoader?.removeAdErrorListener(this)
        adsLoader?.removeAdsLoadedListener(this)
        isPlaying = false
        manager?.destroy()
        manager = null
    }

    override fun onAdError(adErrorEvent: com.google.ads.interactivemedia.v3.api.AdErrorEvent?) {
        AVVLog.e(TAG, "onAdError: ${adErrorEvent?.error?.message}")
        destroy()
        observer.onAdError(group, ad)
    }

    override fun onAdsManagerLoaded(adsManagerLoadedEvent: com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent) {
        AVVLog.d(TAG, "onAdsManagerLoaded")
        destroy()
        manager = adsManagerLoadedEvent.adsManager
        manager?.addAdErrorListener(this)
        manager?.addAdEventListener(this)
        manager?.init()
    }
}
