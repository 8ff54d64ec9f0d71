package ag.sportradar.avvplayer.player.licencing

import android.content.Context
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The player's licence: [initLicence] (through AVVSettings.checkLicence) checks the key for the app's package and
 * stores the outcome, which the player reads before it loads a config.
 */
class AVVLicence @JvmOverloads constructor(
    context: Context,
    val key: String,
    val domain: String? = null
) {
    private val context = context.applicationContext

    fun initLicence() {
        LicencingProcess(domain, key, context.packageName)
            .start(LicencePrefs.get(context), System.currentTimeMillis())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { LicencePrefs.save(context, it) },
                { LicencePrefs.save(context, Licence(false, it.message ?: it.toString(), System.currentTimeMillis())) }
            )
    }
}
