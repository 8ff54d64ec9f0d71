/*
 * Plays pre-roll, mid-roll and post-roll ads, showing one ad view at a time in the player's
 * ADVERTISEMENT overlay layer. Each group loads its ads into currentAds with currentAdIndex at 0.
 * startAd then asks the overlay delegate for a view and moves through the list via the overlay
 * callbacks, reporting STARTED, FINISHED or ERROR to a listener. Mid-rolls come from the mid-roll
 * timer or from ID3 "event" tags, which trigger an HTTP fetch on an IO thread whose result is
 * handled on the main thread. Pending fetches live in a shared CompositeDisposable that destroy
 * and interrupt clear.
 */
package ag.sportradar.avvplayer.player.advertisement

import ag.sportradar.avvplayer.player.ui.AVVPlayerView
import ag.sportradar.avvplayer.player.ui.OverlayType
import ag.sportradar.avvplayer.task.http.AVVHttpRequest
import ag.sportradar.avvplayer.task.http.AVVRequestDef
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.MetadataOutput
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.URLEncoder

internal class AVVAdManager(
  private val adConfig: AVVAdvertisementConfiguration,
  private val layerManger: AVVPlayerView,
  private val adOverlayDelegate: AVVAdvertisementOverlayDelegate
) : AVVMidRollTimer.AVVAdTimerUpdateListener, MetadataOutput {

  /**
   * Receives state changes for mid-rolls from both the timer and metadata triggers; when null,
   * those ads still play but nothing is reported.
   */
  var midRollListener: AVVAdvertisementListener? = null

  private val midRollAdTimer = AVVMidRollTimer(this, adConfig.ads.midRolls)
  private val preRolls = adConfig.ads.preRolls
  private val postRolls = adConfig.ads.postRolls
  /**
   * currentAds and currentAdIndex are shared by every group, and starting any group replaces both,
   * so a group still in progress loses its remaining ads.
   */
  private var currentAds = mutableListOf<AVVAdvertisement>()
  private var currentAdIndex = -1
  private var disposables = CompositeDisposable()

  /**
   * Cancels pending trigger fetches, drops queued ads and the overlay, and resets the mid-roll
   * timer.
   */
  fun destroy() {
    disposables.clear()
    currentAds.clear()
    layerManger.removeLayer(OverlayType.ADVERTISEMENT)
    adOverlayDelegate.destroy()
    midRollAdTimer.reset()
  }

  /**
   * Unlike destroy, this pauses rather than resets the mid-roll timer, so resume can continue it,
   * and it leaves currentAds in place.
   */
  fun interrupt() {
    disposables.clear()
    layerManger.removeLayer(OverlayType.ADVERTISEMENT)
    adOverlayDelegate.destroy()
    pauseMidRollAdTimer()
  }

  fun resume() {
    startMidRollAdTimer()
  }

  fun startPreRolls(listener: AVVAdvertisementListener) {
    if (preRolls.isEmpty() || !adConfig.enabled) {
      return
    }
    // Pre-rolls are played only once, so the source list is emptied
    currentAds = preRolls.toMutableList()
    preRolls.clear()
    currentAdIndex = 0

    startAd(AdGroup.PRE_ROLL, listener)
  }

  private fun startInstantMidRolls(ads: List<AVVAdvertisement>) {
    if (ads.isEmpty() || !adConfig.enabled) {
      return
    }
    currentAds = ads.toMutableList()
    currentAdIndex = 0

    startAd(AdGroup.MID_ROLL, midRollListener)
  }

  /**
   * Unlike pre-rolls, an empty or disabled post-roll group is still answered through
   * onNoAdsForGroup.
   */
  fun startPostRolls(listener: AVVAdvertisementListener) {
    if (postRolls.isEmpty() || !adConfig.enabled) {
      listener.onNoAdsForGroup(AdGroup.POST_ROLL)
      return
    }
    // Post-rolls are played only once, so the source list is emptied
    currentAds = postRolls.toMutableList()
    postRolls.clear()
    currentAdIndex = 0

    startAd(AdGroup.POST_ROLL, listener)
  }

  /**
   * The timer stays paused while this single ad plays and runs again only after
   * startMidRollAdTimer or resume is called.
   */
  override fun onMidRollTimeReached(ad: AVVAdvertisement) {
    midRollAdTimer.pause()

    currentAds = mutableListOf(ad)
    currentAdIndex = 0

    startAd(AdGroup.MID_ROLL, midRollListener)
  }

  private fun startAd(
    group: AdGroup,
    listener: AVVAdvertisementListener?
  ) {
    val overlayListener = object : AVVAdOverlayListener {
      override fun onAdStart(group: AdGroup, ad: AVVAdvertisement) {
        // STARTED is reported only for the first ad of a group, so a chain of three ads yields a
        // single STARTED.
        if (currentAdIndex == 0) {
          listener?.onAdStateChanged(
            AdState(
              ad.id,
              group,
              AdState.State.STARTED
            )
          )
        }
      }

      override fun onAdFinish(group: AdGroup, ad: AVVAdvertisement) {
        // Example with 3 ads: finishes at index 0 and 1 advance the index and show the next ad;
        // the finish at index 2 clears the list and reports one FINISHED carrying the last ad's
        // id.
        if (currentAdIndex < currentAds.size - 1) {
          currentAdIndex++
          startAd(group, listener)
        } else {
          removeCurrentAd()
          listener?.onAdStateChanged(
            AdState(
              ad.id,
              group,
              AdState.State.FINISHED
            )
          )
        }
      }

      // An error ends the whole group: the remaining ads are dropped and ERROR is reported instead
      // of FINISHED.
      override fun onAdError(group: AdGroup, ad: AVVAdvertisement) {
        removeCurrentAd()
        listener?.onAdStateChanged(
          AdState(
            ad.id,
            group,
            AdState.State.ERROR
          )
        )
      }
    }

    // The index is in range here because callers set it to 0 on a non-empty list and onAdFinish
    // only increments it while it is below size - 1.
    val view = adOverlayDelegate.onCreateAdView(
      layerManger,
      currentAds[currentAdIndex],
      group,
      overlayListener
    )
    layerManger.addLayer(OverlayType.ADVERTISEMENT, view)
  }

  fun startMidRollAdTimer() {
    if (adConfig.enabled) {
      midRollAdTimer.start()
    }
  }

  fun pauseMidRollAdTimer() {
    midRollAdTimer.pause()
  }

  // ID3 "event" tags in the stream trigger a request for instant mid-rolls
  override fun onMetadata(metadata: Metadata) {
    val tags: MutableMap<String, String> = HashMap()
    for (i in 0 until metadata.length()) {
      // Only text information frames with a description are collected; a later frame with the same
      // description overwrites an earlier one.
      val frame = metadata[i] as? TextInformationFrame ?: continue
      frame.description?.let { tags[it] = frame.value }
    }

    // Example: frames type=event and name=half time request adTriggerUrl followed by "half+time",
    // the UTF-8 form encoding of the name.
    if (tags.containsKey("type")
      && tags["type"] == "event"
      && tags.containsKey("name")
    ) {
      val name = tags["name"]
      val urlText = adConfig.adTriggerUrl + URLEncoder.encode(name, "utf-8")
      val single = Single.create<List<AVVAdvertisement>> { emitter ->
        try {
          val httpRequest = AVVHttpRequest(AVVRequestDef(urlText))
          val ads = httpRequest.load()
            .parseBody<List<AVVAdvertisement>>(AVVAdTriggerParser())
          // If destroy or interrupt disposed the subscription during the blocking load, the result
          // is dropped instead of emitted.
          if (emitter.isDisposed) return@create
          ads?.let {
            emitter.onSuccess(it)
          } ?: emitter.onError(IllegalArgumentException("AdTrigger response body is null"))
        } catch (e: Exception) {
          if (emitter.isDisposed) return@create
          emitter.onError(e)
        }
      }

      // The load runs on an IO thread, and startInstantMidRolls runs on the main thread, where
      // overlay layers are changed.
      single
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : SingleObserver<List<AVVAdvertisement>> {
          override fun onSuccess(t: List<AVVAdvertisement>) {
            startInstantMidRolls(t)
          }

          // Registering the disposable lets destroy and interrupt cancel a fetch that is still
          // pending.
          override fun onSubscribe(d: Disposable) {
            disposables.add(d)
          }

          // A failed fetch or parse plays no mid-roll and reports nothing.
          override fun onError(e: Throwable) {
            //no-op
          }
        })
    }
  }

  /**
   * Clears the queue and the overlay but leaves the mid-roll timer paused.
   */
  private fun removeCurrentAd() {
    currentAds.clear()
    layerManger.removeLayer(OverlayType.ADVERTISEMENT)
  }
}
