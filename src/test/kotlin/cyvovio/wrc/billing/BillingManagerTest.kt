/*
 * Checks the billing manager on a set-up activity: the user owns no subscriptions, and a purchase
 * attempt fails with no payment and adds none.
 */
package cyvovio.wrc.billing

import android.app.Activity
import cyvovio.wrc.billing.BillingManager.SkuType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillingManagerTest {
    private val billing = BillingManager(Robolectric.buildActivity(Activity::class.java).setup().get())

    @Test
    fun theUserOwnsNothingAndAPurchaseEndsUnpaid() {
        assertTrue(billing.queryPurchases(SkuType.SUBS).blockingGet().isEmpty())

        // materialize turns the failure into a value, so blockingGet returns the error instead of
        // throwing it.
        val purchase = billing.purchase(SkuType.SUBS, "wrx_plus_season").materialize().blockingGet()

        assertEquals("No payment was made", purchase.error?.message)
        assertTrue(billing.queryPurchases(SkuType.SUBS).blockingGet().isEmpty())
    }
}
