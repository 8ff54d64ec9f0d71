/*
 * Wraps a Google Play BillingClient in RxJava Singles for querying products, launching purchases,
 * acknowledging, consuming and listing owned purchases. Each public call first subscribes to
 * tryConnect, which completes at once if the client is ready, queues its emitter while a
 * connection is in progress, or starts a new connection. The billing call runs in that completion
 * callback, and connection errors are forwarded to the caller's Single. Purchase results come back
 * through the one shared PurchaseListener, which holds only the latest purchase emitter. The
 * lazily built client is shared by every call, and destory ends its connection.
 */
package cyvovio.wrc.billing

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.Locale

class BillingManager(private val activity: Activity) {

    enum class SkuType(val key: String) {
        INAPP("inapp"),
        SUBS("subs");

        companion object {
            /**
             * The value is lowercased before matching, so "SUBS" gives SUBS, and anything other
             * than "subs", such as "foo", gives INAPP.
             */
            fun parseFrom(s: String) = when(s.toLowerCase(Locale.getDefault())) {
                "subs" -> SUBS
                else   -> INAPP
            }
        }
    }

    /**
     * True while startConnection is pending, so later tryConnect calls wait in
     * waitingConnectionEmitter instead of starting a second connection; it is reset when setup
     * finishes.
     */
    var isConnecting = false
    private val purchaseListener = PurchaseListener()
    /**
     * Emitters of tryConnect calls made during a pending connection; all are completed, then
     * cleared, when setup finishes.
     */
    var waitingConnectionEmitter: MutableList<CompletableEmitter> = mutableListOf()
    /**
     * Built on first use, with purchaseListener receiving every purchase update from the billing
     * flow.
     */
    private val client by lazy {
        BillingClient
            .newBuilder(activity)
            .enablePendingPurchases()
            .setListener(purchaseListener)
            .build()
    }

    private fun tryConnect(): Completable = Completable.create { emitter ->
        if(client.isReady) emitter.onComplete() else if(isConnecting) {
            waitingConnectionEmitter.add(emitter)
        } else {
            isConnecting = true
            client.startConnection(object : BillingClientStateListener {
                // The response code is not inspected, so even a failed setup completes the caller
                // and all waiting emitters, and the following operation then reports its own
                // result code.
                override fun onBillingSetupFinished(result: BillingResult) {
                    isConnecting = false
                    if(!emitter.isDisposed) emitter.onComplete()

                    waitingConnectionEmitter.forEach {
                        if(!it.isDisposed) it.onComplete()
                    }
                    waitingConnectionEmitter.clear()
                }
                // Disconnection changes no state here; a later tryConnect sees isReady false and,
                // with isConnecting false, starts a new connection.
                override fun onBillingServiceDisconnected() {}
            })
        }
    }

    fun purchase(skuDetails: SkuDetails): Single<List<Purchase>> {
        return Single.create { emitter ->
            tryConnect().subscribe(
                {
                    // Registered before launching the flow so the onPurchasesUpdated result is
                    // delivered to this Single.
                    purchaseListener.setPurchaseEmitter(emitter)

                    val params = BillingFlowParams
                        .newBuilder()
                        .setSkuDetails(skuDetails)
                        .build()

                    // The BillingResult returned here is not checked; the Single settles only when
                    // onPurchasesUpdated fires.
                    client.launchBillingFlow(activity, params)
                },
                { if(!emitter.isDisposed) emitter.onError(it) }
            )
        }
    }

    /**
     * Buys the first match only; with no match, e.g. SUBS and sku "x", it fails with "subs product
     * x not found".
     */
    fun purchase(skuType: SkuType, sku: String): Single<List<Purchase>> = getSkuDetails(skuType, sku).flatMap {
        if(it.isNotEmpty()) purchase(it.first())
        else Single.error(Exception("${skuType.key} product $sku not found"))
    }

    /**
     * retry(3) resubscribes to tryConnect up to three more times if it errors, so up to four
     * attempts in all.
     */
    fun getSkuDetails(skuType: SkuType, vararg sku: String): Single<List<SkuDetails>> = Single.create { emitter ->
        tryConnect().retry(3).subscribe(
            {
                val params = SkuDetailsParams
                    .newBuilder()
                    .setType(skuType.key)
                    .setSkusList(sku.toList())
                    .build()

                client.querySkuDetailsAsync(params) { result, list ->
                    if(emitter.isDisposed) return@querySkuDetailsAsync

                    // A null list from the client is reported as an empty list.
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) emitter.onSuccess(list ?: emptyList())
                    else emitter.onError(Exception(result.debugMessage))
                }
            },
            { if(!emitter.isDisposed) emitter.onError(it) }
        )
    }

    fun acknowledge(purchaseToken: String): Single<Boolean> = Single.create { emitter ->
        tryConnect().subscribe(
            {
                val params = AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build()

                client.acknowledgePurchase(params, object : AcknowledgePurchaseResponseListener{
                    override fun onAcknowledgePurchaseResponse(result: BillingResult) {
                        if(emitter.isDisposed) return

                        val success = result.responseCode == BillingClient.BillingResponseCode.OK
                        if(!success) Log.e("Billing", result.debugMessage)
                        // A rejected acknowledgement still succeeds with false; only connection
                        // errors reach onError.
                        emitter.onSuccess(success)
                    }
                })
            },
            { if(!emitter.isDisposed) emitter.onError(it) }
        )
    }

    fun consume(purchaseToken: String): Single<Boolean> = Single.create { emitter ->
        tryConnect().subscribe(
            {
                val params = ConsumeParams
                    .newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build()

                client.consumeAsync(params, object : ConsumeResponseListener {
                    override fun onConsumeResponse(result: BillingResult, outToken: String) {
                        if(emitter.isDisposed) return

                        val success = result.responseCode == BillingClient.BillingResponseCode.OK
                        // Logs the whole result together with the token the client returned.
                        if(!success) Log.e("Billing", "$result, $outToken")
                        emitter.onSuccess(success)
                    }
                })
            },
            { if(!emitter.isDisposed) emitter.onError(it) }
        )
    }

    fun queryPurchases(skuType: SkuType): Single<List<Purchase>> = Single.create { emitter ->
        tryConnect().subscribe(
            {
                // Unlike the other operations, this query is synchronous, running on the thread
                // that delivered tryConnect's completion.
                val result = client.queryPurchases(skuType.key)

                if(emitter.isDisposed) return@subscribe

                // The code comes from the purchases result, while the error text comes from its
                // nested BillingResult.
                if(result.responseCode == BillingClient.BillingResponseCode.OK) emitter.onSuccess(result.purchasesList ?: emptyList())
                else emitter.onError(Exception(result.billingResult.debugMessage))
            },
            { if(!emitter.isDisposed) emitter.onError(it) }
        )
    }

    fun destory() {
        // Because client is lazy, calling this before any other call builds the client just to end
        // it.
        client.endConnection()
    }

    private class PurchaseListener: PurchasesUpdatedListener {
        /**
         * One CompositeDisposable is shared by every emitter passed to setPurchaseEmitter, and
         * once disposed it stays disposed.
         */
        private val disposable: Disposable = CompositeDisposable()
        private var emitter: SingleEmitter<List<Purchase>>? = null

        override fun onPurchasesUpdated(result: BillingResult, products: MutableList<Purchase>?) {
            // Updates that arrive with no emitter, or with a disposed one, are dropped.
            if(emitter?.isDisposed == false) {
                if(result.responseCode == BillingClient.BillingResponseCode.OK) emitter?.onSuccess(products ?: emptyList())
                else emitter?.onError(Exception(result.debugMessage))
            }
        }

        fun setPurchaseEmitter(newEmitter: SingleEmitter<List<Purchase>>) {
            // A previous emitter that is still active gets its shared disposable released
            if(emitter?.isDisposed == false) {
                disposable.dispose()
            }
            // Only the newest emitter receives results; an older pending one is never settled by
            // this listener.
            emitter = newEmitter
            // Disposing this Single disposes the shared disposable.
            emitter?.setDisposable(disposable)
        }
    }
}
