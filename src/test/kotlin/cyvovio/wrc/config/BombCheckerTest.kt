/*
 * Checks when a Bomb applies: only when it is active and its minVersionCode is above the running
 * app's version code, with null never applying.
 */
package cyvovio.wrc.config

import android.app.Activity
import cyvovio.wrc.io.pojo.Bomb
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BombCheckerTest {

    @Test
    fun anActiveBombStopsOnlyOlderVersions() {
        val checker = BombChecker(Robolectric.buildActivity(Activity::class.java).get())

        // The results fit a running version code of 11: 12 is above it and 11 is not.
        assertTrue(checker.checkBomb(Bomb(active = true, minVersionCode = 12)))
        assertFalse(checker.checkBomb(Bomb(active = true, minVersionCode = 11)))
        assertFalse(checker.checkBomb(Bomb(active = false, minVersionCode = 12)))
        assertFalse(checker.checkBomb(null))
    }
}
