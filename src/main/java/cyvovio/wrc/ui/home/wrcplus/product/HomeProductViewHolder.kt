/*
 * Shows one purchasable product as a list row. bind fills in the text and colors right away, then
 * asks BillingManager for the store details of the product's sku on an IO thread. The result comes
 * back on the main thread through this holder's own SingleObserver callbacks. Only onSuccess sets
 * a price and a click listener; the listener logs the click and pushes the details to the app's
 * purchaseItemClick stream. Subscriptions go into a CompositeDisposable, and release must run when
 * the row is recycled or detached.
 */
package cyvovio.wrc.ui.home.wrcplus.product

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.SkuDetails
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.home_products_item.view.*
import cyvovio.wrc.R
import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.billing.BillingManager
import cyvovio.wrc.getApp
import cyvovio.wrc.io.pojo.Product

class HomeProductViewHolder(
        parent: ViewGroup,
        val page: AnalyticsProvider.Page,
        val showStartButton: Boolean) :

        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.home_products_item, parent, false)),
        SingleObserver<List<SkuDetails>> {

    private val compositeDisposable = CompositeDisposable()

    /**
     * Created on first use and stays null when the view's context is not an Activity; in that case
     * bind skips the lookup and the price stays blank.
     */
    private val billingManager by lazy {
        (itemView.context as? Activity)?.let {
            BillingManager(it)
        }
    }

    fun bind(product: Product) {
        itemView.bestValueContainer.visibility = if (product.bestValue) View.VISIBLE else View.INVISIBLE
        itemView.title.text = product.title
        itemView.description.text = product.description
        // Holders are reused, so the previous product's price and both listeners are cleared until
        // the new lookup answers.
        itemView.price.text = ""
        itemView.start.setOnClickListener(null)
        itemView.content.setOnClickListener(null)

        if (showStartButton) {
            itemView.start.visibility = View.VISIBLE
        } else {
            itemView.start.visibility = View.GONE

        }
        itemView.title.setBackgroundResource(if (product.bestValue) R.color.wrc_orange else R.color.wrc_navy)


        itemView.content.setBackgroundResource(if (product.bestValue) R.color.wrc_navy else R.color.wrc_gray_light)

        val textColor = if (product.bestValue) Color.WHITE else Color.BLACK
        itemView.price.setTextColor(textColor)
        itemView.description.setTextColor(textColor)
        billingManager?.getSkuDetails(BillingManager.SkuType.parseFrom(product.type), product.sku)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(this)

    }

    override fun onError(e: Throwable) {
        itemView.price.text = "-"

    }

    override fun onSuccess(t: List<SkuDetails>) {
        // Only the first entry is used; an empty list shows "-", the same as an error.
        val details = t.firstOrNull()
        if (details != null) {
            itemView.price.text = formatPrice(details)
            val startView = itemView.start
            val contentView = itemView.content
            val onClick: (View) -> Unit = { view ->
                view.context.getApp().analyticsManager.onProductClick(details, page)
                view.context.getApp().purchaseItemClick.onNext(details)

            }
            if (showStartButton) {
                startView.setOnClickListener(onClick)

            } else {
                contentView.setOnClickListener(onClick)
            }
        } else {
            itemView.price.text = "-"
        }
    }

    // priceAmountMicros holds the price in millionths of the currency unit
    private fun formatPrice(sd: SkuDetails): String {
        // For example, 4990000 micros gives 4.99, shown as "4.99 USD". The "#.##" pattern drops
        // trailing zeros, so 5000000 shows as "5".
        val f = (sd.priceAmountMicros / 1000F / 1000F)
        return DecimalFormat("#.##").format(f) + " " + sd.priceCurrencyCode
    }


    override fun onSubscribe(d: Disposable) {
        compositeDisposable.add(d)
    }

    fun release() {
        billingManager?.destory()
        // clear disposes pending lookups so a late result cannot write into a row that now shows
        // another product, and the container stays usable for the next bind.
        compositeDisposable.clear()
    }

}
