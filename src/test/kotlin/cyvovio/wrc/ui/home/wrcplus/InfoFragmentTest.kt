/*
 * Shows InfoFragment. It waits until the products list has two rows whose prices are filled,
 * because the titles can show before the prices. It then checks each title with its price, taps
 * the start view of the second row and expects purchaseItemClick to send that product's sku once.
 */
package cyvovio.wrc.ui.home.wrcplus

import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import cyvovio.wrc.R
import cyvovio.wrc.ui.home.ContentServerHost
import cyvovio.wrc.ui.wrcplus.InfoFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InfoFragmentTest : ContentServerHost() {

    @Test
    fun listsTheActiveProductsWithTheirStorePricesAndATapBuysOne() {
        val products = show(InfoFragment()).requireView().requireViewById<RecyclerView>(R.id.products)
        fun shown() = products.children.map {
            it.requireViewById<TextView>(R.id.title).text.toString() to it.requireViewById<TextView>(R.id.price).text.toString()
        }.toList()

        until { shown().size == 2 && shown().all { it.second.isNotEmpty() } }

        assertEquals(listOf("World RX+ Season Pass" to "49.99 EUR", "World RX+ Monthly" to "9.99 EUR"), shown())
        val purchases = app.purchaseItemClick.test()
        products.getChildAt(1).requireViewById<TextView>(R.id.start).performClick()
        assertEquals("wrx_plus_monthly", purchases.values().single().sku)
    }
}
