/*
 * Shows whether the current user holds the plus subscription and, when they do not, a list of
 * active products, along with a button that restores subscription purchases from billing. When
 * attached, it wires the restore button, checks status, loads the config that feeds the product
 * list, and rechecks status on every emission of the app's user state stream. Restore queries
 * subscription purchases and passes each one to handlePurchase, which validates and acknowledges
 * unacknowledged purchased ones before rechecking status. All Rx subscriptions share one
 * CompositeDisposable, which is cleared on detach, when the billing manager is also released.
 */
package cyvovio.wrc.ui.user

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.Purchase.PurchaseState
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.user_plan.view.*
import cyvovio.wrc.R
import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.app
import cyvovio.wrc.billing.BillingManager
import cyvovio.wrc.io.pojo.Config
import cyvovio.wrc.ui.home.wrcplus.product.HomeProductsAdapter

class UserPlanView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Cleared rather than disposed on detach, so it still accepts subscriptions if the view is
     * attached again.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }
    private val productsAdapter by lazy {
        HomeProductsAdapter(AnalyticsProvider.Page.User, false)
    }
    /**
     * Null when the context is not an Activity, and every billing step is then skipped.
     */
    private val billingManager: BillingManager? by lazy {
        (context as? Activity)?.let {
            BillingManager(it)
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.user_plan, this, true)
        products.adapter = productsAdapter
        // Products stay hidden until checkUserSubscription reports a non-plus user.
        products.visibility = View.GONE
        restoreButton.visibility = View.VISIBLE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Layout previews get the inflated layout but no listeners or data loading.
        if (isInEditMode) {
            return
        }

        restoreButton.setOnClickListener {
            restore()
        }

        checkUserSubscription()
        loadConfig()
        compositeDisposable.add(context.app.userStateChange
            .subscribe {
                checkUserSubscription()
            }
        )
    }

    override fun onDetachedFromWindow() {
        billingManager?.destory()
        compositeDisposable.clear()
        super.onDetachedFromWindow()

    }

    private fun restore() {
        billingManager?.let {
            compositeDisposable.add(
                it.queryPurchases(BillingManager.SkuType.SUBS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            it.forEach {
                                handlePurchase(it)
                            }
                        },
                        {
                            it.printStackTrace()
                        }
                    )
            )
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // Any purchase not in the PURCHASED state, such as a pending one, only refreshes the
        // displayed status.
        if (purchase.purchaseState != PurchaseState.PURCHASED) {
            checkUserSubscription()
            return
        }
        if (!purchase.isAcknowledged) {
            billingManager?.let { bm ->
                compositeDisposable.add(
                    context.app.userManager
                        .validate(purchase)
                        .flatMap {
                            // Acknowledgement runs only when validation emits true, and false
                            // skips it. On error the whole validate-then-acknowledge chain is
                            // resubscribed up to three more times, and the final result or error
                            // is used only to trigger a status refresh.
                            if (it) {
                                bm.acknowledge(purchase.purchaseToken)
                            } else {
                                Single.just(false)
                            }
                        }
                        .retry(3)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { _, _ ->
                            checkUserSubscription()
                        }
                )
            }
            // Returns so the trailing status check runs only for purchases that are already
            // acknowledged.
            return
        }
        checkUserSubscription()
    }


    private fun checkUserSubscription() {
        compositeDisposable.add(
            context.app.userManager.isPlusUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { t1, t2 ->
                    message.setText(if (t1 == true) R.string.you_are_plus_user else R.string.you_are_not_plus_user)
                    // On error t1 is null, so the view falls back to the not-plus message and
                    // shows the products.
                    products.visibility = if (t1 == true) View.GONE else View.VISIBLE
                }
        )
    }


    private fun loadConfig() {
        context?.app?.configManager
            ?.config()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { t1, t2 ->
                onConfigLoaded(t1)
            }
            ?.let { compositeDisposable.add(it) }
    }

    private fun onConfigLoaded(config: Config?) {
        // Inactive products are dropped, and a null config or product list leaves the adapter with
        // an empty list.
        productsAdapter.products =
            (config?.products)?.filter {
                it.active
            } ?: listOf()
    }

}
