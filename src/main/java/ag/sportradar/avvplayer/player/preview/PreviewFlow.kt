/*
 * Runs the preview stage before playback. It either skips straight to onPreviewFinished, or asks
 * the overlay delegate for a view and hands it to the Adapter. For a PRE stream with a start date,
 * it then counts down to that date and afterwards polls the stream status with the metadata's
 * request. Status changes are written into the metadata and passed to the delegate. All
 * subscriptions share one CompositeDisposable: pausing clears it, resuming restarts the countdown
 * check, and finishing disposes it for good.
 */
package ag.sportradar.avvplayer.player.preview

import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.player.metadata.AVVStreamMetaData
import ag.sportradar.avvplayer.player.metadata.StreamStatus
import ag.sportradar.avvplayer.task.http.AVVRequestDef
import ag.sportradar.avvplayer.util.AVVLog
import ag.sportradar.avvplayer.util.CountdownObservable
import ag.sportradar.avvplayer.util.print
import ag.sportradar.avvplayer.player.metadata.StreamStatusObservable
import android.view.View
import android.view.ViewGroup
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime

class PreviewFlow(private val config: AVVConfig, private val previewOverlayDelegate: AVVPreviewOverlayDelegate,
                  private val adapter: Adapter) {

    /**
     * After dispose, any later add disposes the new subscription at once, so a resume after
     * finishPreview starts nothing.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Read once at construction; status changes from polling are written into it.
     */
    private val metadata: AVVStreamMetaData = config.streamMetaData

    fun create() {
        if (PreviewAvailability().isAvailable(config.playbackOptions.autoPlay, config.streamMetaData.status)) {
            createPreviewScreen(config)
        } else {
            adapter.onPreviewFinished()
            // Disposes although nothing was subscribed, so a later resume cannot start a
            // countdown.
            compositeDisposable.dispose()
        }
    }

    private fun createPreviewScreen(config: AVVConfig) {

        // Used by the overlay's button and keys: it removes the view, reports the end and
        // permanently stops the countdown and polling.
        val callback = object : AVVPreviewCallback {
            override fun finishPreview() {
                adapter.onRemovePreviewView()
                adapter.onPreviewFinished()
                compositeDisposable.dispose()
            }
        }

        val view = previewOverlayDelegate.onCreatePreview(adapter.getParentView(), config, callback)
        adapter.onPreviewViewCreated(view)

        checkStatusAndStartCountdown()
    }

    private fun checkStatusAndStartCountdown() {
        // Only PRE streams with a known start date get a countdown. Otherwise the overlay stays as
        // onCreatePreview left it and nothing is polled.
        if (metadata.status == StreamStatus.PRE) {
            metadata.date?.dateTime?.let { startDate ->
                previewOverlayDelegate.onCountdownStarted()
                startCountdown(startDate, object : Observer<Long> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    // Countdown errors are dropped, so polling never starts and the overlay stays
                    // in its countdown state.
                    override fun onError(e: Throwable) {}

                    override fun onNext(millisUntilStart: Long) {
                        previewOverlayDelegate.onCountdownTick(millisUntilStart)
                    }

                    override fun onComplete() {
                        // Without a status request, the delegate is told the update failed; the
                        // default overlay then shows the play button.
                        metadata.streamStatusRequest?.let {
                            startStreamStatusUpdate(it)
                        } ?: previewOverlayDelegate.onStreamStatusUpdateFailed()
                    }
                })
            }
        }
    }

    private fun startCountdown(startDateTime: DateTime, observer: Observer<Long>) {
        val now = DateTime.now()
        AVVLog.d("Countdown", "countdown from ${now.print("d. MMMM, yyyy 'at' HH:mm")} " +
                "to ${startDateTime.print(" d. MMMM, yyyy 'at' HH:mm")}")

        // Work runs on the io scheduler, and results are delivered on the main thread, where the
        // views are touched.
        CountdownObservable().start(now, startDateTime, previewOverlayDelegate.countDownIntervallMs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
    }

    private fun startStreamStatusUpdate(statusUpdateRequestDef: AVVRequestDef) {
        StreamStatusObservable(previewOverlayDelegate.statusUpdateIntervalMs, statusUpdateRequestDef).start()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<StreamStatus> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(status: StreamStatus) {
                        // Only real changes reach the delegate: polling PRE, PRE, LIVE notifies
                        // once, for LIVE. The stored status also stops a later resume from
                        // restarting the countdown.
                        if (status != metadata.status) {
                            metadata.status = status
                            previewOverlayDelegate.onStreamStatusUpdate(status)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // The subscription ends with this error, and the delegate falls back to
                        // its failure state.
                        previewOverlayDelegate.onStreamStatusUpdateFailed()
                    }

                    override fun onComplete() {}
                })
    }

    fun onActivityResumed() {
        // Runs the same check as creation, so a stream still in PRE gets a fresh countdown from
        // the current time and onCountdownStarted fires again.
        checkStatusAndStartCountdown()
    }

    fun onActivityPaused() {
        // clear rather than dispose, so the composite accepts new subscriptions on resume. Polling
        // stopped here restarts only if a new countdown completes.
        compositeDisposable.clear()
    }

    /**
     * Implemented by the host that owns the parent layout. finishPreview calls onRemovePreviewView
     * and then onPreviewFinished, while the skip path in create calls only onPreviewFinished.
     */
    interface Adapter {

        fun getParentView(): ViewGroup

        fun onPreviewViewCreated(view: View)
        fun onRemovePreviewView()
        fun onPreviewFinished()
    }
}
