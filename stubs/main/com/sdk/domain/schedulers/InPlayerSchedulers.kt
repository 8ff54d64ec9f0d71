// Stand-in for the InPlayer SDK's schedulers (com.sdk.domain), which are not served: a use case's call runs on the
// work scheduler and answers on the other one (the main thread, where the app's callbacks touch views).
package com.sdk.domain.schedulers

import io.reactivex.Scheduler
import io.reactivex.Single

class InPlayerSchedulers(private val work: Scheduler, private val answers: Scheduler) {

    fun <T> single(call: () -> T): Single<T> = Single.fromCallable(call).subscribeOn(work).observeOn(answers)
}
