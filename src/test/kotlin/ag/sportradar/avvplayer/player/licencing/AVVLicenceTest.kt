/*
 * Runs a licence check with io work inline and checks what LicencePrefs holds when no licence
 * server answers: an invalid licence whose message names the app's package, with a nonzero check
 * time.
 */
package ag.sportradar.avvplayer.player.licencing

import ag.sportradar.avvplayer.player.settings.AVVSettings
import android.os.Looper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AVVLicenceTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = RxJavaPlugins.reset()

    @Test
    fun aCheckWithoutItsServerStoresAnInvalidLicence() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        assertTrue(LicencePrefs.get(context).message.isNotEmpty())

        AVVSettings.instance.checkLicence(AVVLicence(context, "licence-key"))
        // Idling the main looper lets any result posted there be stored before LicencePrefs is
        // read again.
        shadowOf(Looper.getMainLooper()).idle()

        val licence = LicencePrefs.get(context)
        assertFalse(licence.valid)
        assertTrue(licence.message, licence.message.contains(context.packageName))
        assertTrue(licence.checkedAtMillis > 0)
    }
}
