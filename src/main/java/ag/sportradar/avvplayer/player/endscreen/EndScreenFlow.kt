/*
 * Runs the end screen after playback: create builds the overlay view through the delegate and
 * hands it to the adapter. If countdown is on and a first related video exists, create also starts
 * a countdown whose completion selects that video. Each tick is stored in countdownMillis, so a
 * pause clears the subscription and a resume restarts the countdown from that value. Stopping,
 * replaying or selecting through endScreenCallback disposes the composite for good, and after that
 * a resume no longer restarts it.
 */
package ag.sportradar.avvplayer.player.endscreen

import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.config.AVVPlayerConfigConvertible
import ag.sportradar.avvplayer.player.endscreen.relatedvideo.AVVRelatedVideo
import ag.sportradar.avvplayer.util.CountdownObservable

import android.view.View
import android.view.ViewGroup

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class EndScreenFlow(
    private val config: AVVConfig,
    private val endScreenOverlay: AVVEndScreenOverlayDelegate,
    private val adapter: Adapter
) {
    interface Adapter {
        fun getParentView(): ViewGroup
        fun onRemoveEndScreenView()
        fun onReplayStream()
        fun onEndScreenViewCreated(view: View)
        fun onPlayStream(configConvertible: AVVPlayerConfigConvertible?)
    }

    private val endScreenConfig: AVVEndscreen = config.endScreen

    /**
     * Holds the countdown subscription: clear on pause leaves it reusable, while dispose from the
     * callback ends it.
     */
    private val countdownDisposable = CompositeDisposable()

    /**
     * Starts as seconds times 1000, so 5 gives 5000, then takes each emitted value, which is what
     * a restart after resume passes to start.
     */
    private var countdownMillis = endScreenConfig.countdownSeconds * 1000L

    fun create() {
        if (endScreenConfig.enabled) createEndScreen()
    }

    private fun createEndScreen() {
        // The overlay gets the shared callback, so its controls run replay, selection and stop
        // through the same paths.
        endScreenOverlay.onCreateEndscreen(adapter.getParentView(), config, endScreenCallback).let {
            adapter.onEndScreenViewCreated(it)
        }

        startCountdownIfAvailable(endScreenCallback)
    }

    private fun startCountdownIfAvailable(callback: AVVEndscreenCallback) {

        val autoplayNextVideo = getNextVideoIfCountdownEnabled()

        // With the flag off or no related videos, no countdown runs and the overlay is told
        // instead.
        if (autoplayNextVideo == null) {
            endScreenOverlay.onCountdownNotAvailable()
        } else {
            // Counting runs on an IO thread, but ticks and completion arrive on the main thread
            // because the overlay and adapter handle views.
            CountdownObservable().start(
                countdownMillis,
                endScreenOverlay.countDownIntervalMs
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onComplete() {
                        // Completion autoplays the first related video through the same path as a
                        // user selection.
                        callback.selectRelatedVideo(autoplayNextVideo)
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Adding lets pause or any callback action cancel it; a composite already
                        // disposed disposes d at once.
                        countdownDisposable.add(d)
                    }

                    override fun onNext(t: Long) {
                        countdownMillis = t
                        endScreenOverlay.onCountdownTick(t)
                    }

                    override fun onError(e: Throwable) {
                    }
                })

            endScreenOverlay.onCountdownStarted()
        }
    }

    private fun getNextVideoIfCountdownEnabled(): AVVRelatedVideo? {
        return if (endScreenConfig.countdown) endScreenConfig.getNextVideo() else null
    }

    val endScreenCallback = object : AVVEndscreenCallback {
        override fun stopCountdown() {
            countdownDisposable.dispose()
        }

        override fun replayVideo() {
            countdownDisposable.dispose()
            adapter.onRemoveEndScreenView()
            adapter.onReplayStream()
        }

        override fun selectRelatedVideo(relatedVideo: AVVRelatedVideo) {
            countdownDisposable.dispose()
            // The stream starts with whatever the overlay returns for the chosen video, which may
            // be null, before the end screen view is removed.
            adapter.onPlayStream(endScreenOverlay.onRelatedVideoSelected(relatedVideo))
            adapter.onRemoveEndScreenView()
        }
    }

    fun onActivityResumed() {
        // Restarts only after a pause, not after the countdown was ended through the callback.
        if (!countdownDisposable.isDisposed) startCountdownIfAvailable(endScreenCallback)
    }

    fun onActivityPaused() {
        countdownDisposable.clear()
    }
}
