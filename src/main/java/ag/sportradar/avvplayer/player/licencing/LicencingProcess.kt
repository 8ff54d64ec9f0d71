/*
 * Produces the licence as an Observable: when LicenceUtils says a check is due, it resolves a
 * check URL for the domain and validates the key and bundle there, otherwise it replays the last
 * checked licence.
 */
package ag.sportradar.avvplayer.player.licencing

import io.reactivex.Observable

class LicencingProcess(private val domain: String?, val key: String, val bundle: String) {
    private val domainValidationUrl = "https://events.player-service.example/api/v2/licencevalidation"
    private val licenceCheckFallbackUrl = "https://staging.player-service.example/licence/licencecheck.php"

    internal fun start(
        lastChecked: Licence,
        currentTimeMillis: Long
    ): Observable<Licence> {

        return if (LicenceUtils.shouldCheckLicence(lastChecked, currentTimeMillis)) {

            println("should check licence")

            // Validation starts only once LicenceUrl.get emits a URL; flatMap runs one validation
            // per emitted URL.
            LicenceUrl(domainValidationUrl, licenceCheckFallbackUrl)
                .get(domain)
                .flatMap { licenceCheckUrl ->
                    LicenceValidation(
                        licenceCheckUrl = licenceCheckUrl,
                        key = key,
                        bundle = bundle
                    ).validate(currentTimeMillis)
                }

        } else {
            println("licence check not needed")
            // Emits the cached licence once, skipping it if the subscriber has already disposed,
            // then completes.
            val obsLastChecked = Observable.create<Licence> {
                if (!it.isDisposed) {
                    it.onNext(lastChecked)
                }
                it.onComplete()
            }

            obsLastChecked

        }
    }
}
