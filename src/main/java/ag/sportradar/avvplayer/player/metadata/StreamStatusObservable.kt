/*
 * Polls the status endpoint on a fixed interval, with the first tick immediately. Each tick sends
 * a fresh request, parses its body into a StreamStatus and emits it. The stream completes once
 * POST arrives.
 */
package ag.sportradar.avvplayer.player.metadata

import ag.sportradar.avvplayer.task.http.AVVHttpRequest
import ag.sportradar.avvplayer.task.http.AVVRequestDef

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class StreamStatusObservable(private val intervalMs: Long, private val statusUpdateRequest: AVVRequestDef) {

    fun start(scheduler: Scheduler = Schedulers.computation()): Observable<StreamStatus> {
        return Observable.interval(0, intervalMs, TimeUnit.MILLISECONDS, scheduler)
                .flatMap { AVVHttpRequest(statusUpdateRequest).loadObs() }
                .flatMap { it.parseBodyObs(AVVStreamStatusParser()) }
                .takeUntil { it == StreamStatus.POST }
    }
}
