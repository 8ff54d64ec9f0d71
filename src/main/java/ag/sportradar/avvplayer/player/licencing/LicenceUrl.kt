package ag.sportradar.avvplayer.player.licencing

import io.reactivex.Observable
import java.net.URLEncoder

/** The licence check URL: the domain validation for a given domain, else the fallback check. */
internal class LicenceUrl(private val domainValidationUrl: String, private val fallbackUrl: String) {

    fun get(domain: String?): Observable<String> {
        return Observable.fromCallable {
            if (domain.isNullOrEmpty()) fallbackUrl
            else "$domainValidationUrl?domain=${URLEncoder.encode(domain, "UTF-8")}"
        }
    }
}
