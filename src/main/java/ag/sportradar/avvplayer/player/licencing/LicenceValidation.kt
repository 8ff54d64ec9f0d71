package ag.sportradar.avvplayer.player.licencing

import io.reactivex.Observable

/**
 * Validates the licence key of a bundle at the licence server. The licence server and the form of its answer are not
 * part of this tree, so no server is reached and the check always ends invalid: the check stays in force.
 */
internal class LicenceValidation(
    private val licenceCheckUrl: String,
    private val key: String,
    private val bundle: String
) {

    fun validate(currentTimeMillis: Long): Observable<Licence> {
        return Observable.fromCallable {
            Licence(
                valid = false,
                message = "Licence for $bundle could not be validated: no licence server answers at $licenceCheckUrl",
                checkedAtMillis = currentTimeMillis
            )
        }
    }
}
