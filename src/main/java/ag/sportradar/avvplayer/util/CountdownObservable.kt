/*
 * Builds countdown streams that emit the remaining milliseconds at a fixed interval until zero,
 * then complete. The DateTime overload derives that duration from two instants and emits a single
 * 0 if the first is later.
 */
package ag.sportradar.avvplayer.util

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.joda.time.DateTime

class CountdownObservable {

    fun start(
        millisUntilFinish: Long,
        intervalMs: Long = 1_000,
        scheduler: Scheduler = Schedulers.computation()
    ): Observable<Long> {
        return Observable.interval(
            0,
            intervalMs,
            TimeUnit.MILLISECONDS,
            scheduler
        )
            .map {
                // With intervalMs 1000 and millisUntilFinish 2500, ticks 0 to 3 emit 2500, 1500,
                // 500, 0; the clamp stops negatives and takeUntil ends after 0.
                val timePassed = it * intervalMs
                maxOf(0L, millisUntilFinish - timePassed)
            }
            .takeUntil { remainingTime -> remainingTime <= 0 }
    }

    fun start(
        now: DateTime,
        then: DateTime = DateTime.now(),
        intervalMs: Long = 1_000,
        scheduler: Scheduler = Schedulers.computation()
    ): Observable<Long> {
        // Equal instants fall through to a zero-length countdown, which emits one 0.
        if (now.isAfter(then)) {
            return Observable.create { emitter ->
                if (!emitter.isDisposed) {
                    emitter.onNext(0)
                    emitter.onComplete()
                }
            }
        }
        val durationInMillis = then.millis - now.millis
        return start(
            durationInMillis,
            intervalMs,
            scheduler
        )
    }
}
