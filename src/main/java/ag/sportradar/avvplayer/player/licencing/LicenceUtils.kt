package ag.sportradar.avvplayer.player.licencing

import java.util.concurrent.TimeUnit

internal object LicenceUtils {
    private val CHECK_INTERVAL_MS = TimeUnit.HOURS.toMillis(24)

    /** An invalid licence is always checked again, a valid one once a day. */
    fun shouldCheckLicence(lastChecked: Licence, currentTimeMillis: Long): Boolean {
        return !lastChecked.valid || currentTimeMillis - lastChecked.checkedAtMillis >= CHECK_INTERVAL_MS
    }
}
