/*
 * Plays an IMA ad inside an inflated overlay and reports its progress to an AVVAdOverlayListener.
 * onCreateAdView stores the listener, ad and group, then posts loadAd, which creates an AdsLoader
 * and requests the ad tag. onAdsManagerLoaded wires the returned AdsManager. That manager's LOADED
 * event starts playback, and its STARTED, ALL_ADS_COMPLETED and error events set isPlaying and
 * notify the listener. destroy is the shared reset, run before each new load, on completion and on
 * error.
 */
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

import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory

class AVVIMAOverlay : AVVAdvertisementOverlayDelegate, AdErrorEvent.AdErrorListener, AdEvent.AdEventListener, AdsLoader.AdsLoadedListener {
    private val TAG = "AVVIMAOverlay"
    private var manager: AdsManager? = null
    private var adsLoader: AdsLoader? = null
    /**
     * Set in onCreateAdView; the IMA callbacks read observer, ad and group, so those callbacks
     * must not arrive before that call.
     */
    lateinit var observer: AVVAdOverlayListener
    lateinit var ad: AVVAdvertisement
    lateinit var group: AdGroup
    /**
     * True only between the STARTED event and the next destroy.
     */
    private var isPlaying: Boolean = false
    override fun onCreateAdView(parent: ViewGroup, ad: AVVAdvertisement, group: AdGroup, listener: AVVAdOverlayListener): View {
        AVVLog.d(TAG, "onCreateAdView: ${ad.id}")
        // Clears the listeners and manager left by a previous ad so its late events cannot reach
        // the new listener.
        destroy()
        observer = listener
        this.ad = ad
        this.group = group
        val view = LayoutInflater.from(parent.context).inflate(R.layout.avv_ad_overlay, parent, false)
        val adUiContainer = view.findViewById<ViewGroup>(R.id.adOverlay)
        // Deferred to the UI thread's message queue, so the SDK gets the container only after this
        // method has returned the view to its caller.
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

        val sdkFactory = ImaSdkFactory.getInstance()
        val adDisplayContainer = ImaSdkFactory.createAdDisplayContainer(adUiContainer, ImaSdkFactory.createSdkOwnedPlayer(adUiContainer.context, adUiContainer))
        val settings = sdkFactory.createImaSdkSettings()

        // A new loader is made on each load, and destroy only removes this overlay's listeners
        // from it.
        adsLoader = sdkFactory.createAdsLoader(adUiContainer.context, settings, adDisplayContainer)

        val url = AVVUrlUtil.addHttpToUrl(ad.url)

        val request = sdkFactory.createAdsRequest()
        request.adTagUrl = url

        AVVLog.v(TAG, "Load Ad ${ad.id}: $url")
        adsLoader?.addAdErrorListener(this)
        adsLoader?.addAdsLoadedListener(this)
        adsLoader?.requestAds(request)
    }

    override fun onAdEvent(adEvent: AdEvent?) {
        AVVLog.d(TAG, "onAdEvent: ${adEvent?.type}")
        when (adEvent?.type) {

            AdEvent.AdEventType.LOADED -> {
                // manager.init in onAdsManagerLoaded leads to LOADED, and the ads play only once
                // start is called here.
                manager?.start()
            }
            AdEvent.AdEventType.STARTED -> {
                isPlaying = true
                observer.onAdStart(group, ad)
            }
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                // Resetting first means adIsPlaying already returns false when the listener hears
                // of the finish.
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

    override fun onAdError(adErrorEvent: AdErrorEvent?) {
        AVVLog.e(TAG, "onAdError: ${adErrorEvent?.error?.message}")
        // Same order as completion: state is reset before the listener learns of the failure.
        destroy()
        observer.onAdError(group, ad)
    }

    override fun onAdsManagerLoaded(adsManagerLoadedEvent: AdsManagerLoadedEvent) {
        AVVLog.d(TAG, "onAdsManagerLoaded")
        // Besides dropping any old manager, this removes this overlay from the loader, so from
        // here on events and errors reach it only through the manager.
        destroy()
        manager = adsManagerLoadedEvent.adsManager
        manager?.addAdErrorListener(this)
        manager?.addAdEventListener(this)
        manager?.init()
    }
}
