// Stand-in for the Play Store's side of Play Billing: billing 4.0.0 answers BILLING_UNAVAILABLE under Robolectric.
// A Robolectric shadow of BillingClient.Builder (registered in robolectric.properties) builds PlayStoreBillingClient
// instead of the library's client: setup succeeds, the store offers the products of stubs/playstore/skus.json, the
// user owns nothing, and a purchase flow ends unpaid. Only a test's own call (purchases.add) gives the user a purchase.
package cyvovio.wrc.playstore

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PriceChangeConfirmationListener
import com.android.billingclient.api.PriceChangeFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import java.io.File
import org.json.JSONArray
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter

@Implements(BillingClient.Builder::class, isInAndroidSdk = false)
class ShadowBillingClientBuilder {
    @RealObject
    private lateinit var builder: BillingClient.Builder
    private var listener: PurchasesUpdatedListener? = null

    @Implementation
    fun setListener(listener: PurchasesUpdatedListener): BillingClient.Builder {
        this.listener = listener
        return builder
    }

    /**
     * The library's build() throws when no listener was set or enablePendingPurchases was not
     * called; this one builds even with a null listener and ignores the other builder settings.
     */
    @Implementation
    fun build(): BillingClient = PlayStoreBillingClient(listener)

    companion object {
        /** What the user has bought: nothing, unless a test adds a purchase. */
        val purchases = mutableListOf<Purchase>()

        @Resetter
        @JvmStatic
        fun reset() {
            purchases.clear()
        }
    }
}

class PlayStoreBillingClient(private val listener: PurchasesUpdatedListener?) : BillingClient() {
    private var ready = false
    private val purchases = ShadowBillingClientBuilder.purchases

    override fun startConnection(stateListener: BillingClientStateListener) {
        ready = true
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK))
    }

    override fun isReady() = ready

    override fun getConnectionState() = if (ready) ConnectionState.CONNECTED else ConnectionState.CLOSED

    override fun endConnection() {
        ready = false
    }

    override fun queryPurchases(skuType: String) = Purchase.PurchasesResult(result(BillingResponseCode.OK),
        purchases.filter { purchase -> purchase.skus.any { products[it]?.type == skuType } })

    override fun queryPurchasesAsync(skuType: String, responseListener: PurchasesResponseListener) =
        queryPurchases(skuType).let { responseListener.onQueryPurchasesResponse(it.billingResult, it.purchasesList.orEmpty()) }

    override fun querySkuDetailsAsync(params: SkuDetailsParams, responseListener: SkuDetailsResponseListener) {
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK),
            params.skusList.mapNotNull { products[it] }.filter { it.type == params.skuType })
    }

    // The purchase sheet is closed without paying
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        Log.i("PlayStore", "The purchase sheet is closed without paying")
        listener?.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "No payment was made"), null)
        return result(BillingResponseCode.OK)
    }

    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, responseListener: AcknowledgePurchaseResponseListener) {
        // This only reports whether the token is owned. Unlike the library, it does not mark the
        // purchase acknowledged, so isAcknowledged stays as the test's purchase JSON says.
        responseListener.onAcknowledgePurchaseResponse(owned(params.purchaseToken))
    }

    override fun consumeAsync(params: ConsumeParams, responseListener: ConsumeResponseListener) {
        val result = owned(params.purchaseToken)
        purchases.removeAll { it.purchaseToken == params.purchaseToken }
        responseListener.onConsumeResponse(result, params.purchaseToken)
    }

    /**
     * Every feature, subscriptions included, is reported unsupported, whereas the library answers
     * OK for features the Play Store supports.
     */
    override fun isFeatureSupported(feature: String) = result(BillingResponseCode.FEATURE_NOT_SUPPORTED)

    override fun queryPurchaseHistoryAsync(skuType: String, responseListener: PurchaseHistoryResponseListener) {
        // The history is always empty, even for purchases a test added, while the library returns
        // the user's past purchases.
        responseListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), emptyList())
    }

    override fun launchPriceChangeConfirmationFlow(activity: Activity, params: PriceChangeFlowParams, responseListener: PriceChangeConfirmationListener) {
        responseListener.onPriceChangeConfirmationResult(result(BillingResponseCode.FEATURE_NOT_SUPPORTED))
    }

    private fun owned(token: String) =
        result(if (purchases.any { it.purchaseToken == token }) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED)

    private fun result(code: Int, message: String = "") =
        BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build()

    companion object {
        private val products: Map<String, SkuDetails> by lazy {
            JSONArray(File("stubs/playstore/skus.json").readText()).let { skus ->
                (0 until skus.length()).map { SkuDetails(skus.getJSONObject(it).toString()) }.associateBy { it.sku }
            }
        }
    }
}
