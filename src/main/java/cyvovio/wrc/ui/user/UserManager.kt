/*
 * Wraps the InPlayer SDK's callback calls for accounts, payments and assets in RxJava Singles that
 * report login state, Plus status, purchase validation and asset tokens. initProvider configures
 * the SDK with the context that the other calls use. isPlusUser and validate block on isLoggedIn,
 * which in turn blocks on userData, so they hold the subscribing thread until the account call
 * returns. Every callback checks for disposal before emitting, so a disposed subscriber receives
 * nothing.
 */
package cyvovio.wrc.ui.user

import ag.sportradar.avvplayer.util.isJson
import android.content.Context
import com.android.billingclient.api.Purchase
import com.sdk.inplayer.callback.InPlayerCallback
import com.sdk.inplayer.configuration.InPlayer
import com.sdk.inplayer.model.account.InPlayerUser
import com.sdk.inplayer.model.assets.InPlayerItem
import com.sdk.inplayer.model.error.InPlayerException
import io.reactivex.Single
import org.json.JSONObject

class UserManager(val context: Context) {


    fun initProvider() {
        InPlayer.initialize(
            InPlayer.Configuration.Builder(
                context,
                "YOUR_INPLAYER_CLIENT_ID"
            )
                .build()
        )
    }

    /**
     * Resolves to false without a payment call when not logged in. Otherwise it reads one page of
     * active purchases, starting at offset 0 with up to 10 entries. The callback's exception is
     * ignored, so an error or a null list resolves to false rather than failing.
     */
    fun isPlusUser(): Single<Boolean> =
        Single.create<Boolean> {

            if (it.isDisposed) return@create

            val isLoggedIn = isLoggedIn().onErrorReturnItem(false).blockingGet()

            if (it.isDisposed) return@create

            if (!isLoggedIn) {
                it.onSuccess(false)
                return@create
            }

            InPlayer.Payment.getPurchaseHistory("active", 0, 10, null) {
                    purchaseItems,
                    inPlayerException,
                ->
                if (it.isDisposed) return@getPurchaseHistory
                // 198006 is the item id of the Plus purchase
                it.onSuccess(purchaseItems?.any { purchaseItem -> purchaseItem.item_id == 198006 } ?: false)
            }
        }


    /**
     * Delegates to accessToken with this fixed asset id, so it fails the same way when no token
     * can be read.
     */
    fun getPlusUserToken() = accessToken(84400L)


    /**
     * The local authenticated flag only rules a user out. A true flag is confirmed by fetching the
     * account, and any account error maps to false.
     */
    fun isLoggedIn(): Single<Boolean> = Single.create {
        if (it.isDisposed) return@create
        if (!InPlayer.Account.isAuthenticated()) {
            it.onSuccess(false)
            return@create
        }


        //FIX: InPlayer expired session bug
        try {
            val loggedIn = userData().map { true }.onErrorReturnItem(false).blockingGet()

            if (it.isDisposed) return@create
            it.onSuccess(loggedIn)
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    fun userData(): Single<InPlayerUser> =
        Single.create {
            if (it.isDisposed) return@create
            InPlayer.Account.getAccount(InPlayerCallback { inPlayerUser, inPlayerException ->
                if (it.isDisposed) return@InPlayerCallback

                if (inPlayerException == null) {
                    it.onSuccess(inPlayerUser)
                } else {
                    // tryOnError does not throw if the emitter has already terminated.
                    it.tryOnError(inPlayerException.e)
                }
            })
        }

    /**
     * Sends the purchase's original JSON and its first SKU, so the purchase must carry at least
     * one SKU. A non-empty reply string means valid, and a logged-out user gets false without a
     * call.
     */
    fun validate(purchase: Purchase): Single<Boolean> =
        Single.create<Boolean> {
            if (it.isDisposed) return@create

                val cb = InPlayerCallback<String, InPlayerException> {  value, exception ->
                    if (it.isDisposed) return@InPlayerCallback

                    if (exception != null) {
                        it.onError(exception.e)
                    } else {
                        it.onSuccess(!value.isNullOrEmpty())
                    }
                }



            val isLoggedIn = isLoggedIn().onErrorReturnItem(false).blockingGet()

            if (it.isDisposed) return@create

            if (isLoggedIn) {
                InPlayer.Payment.validateByProductName(
                    purchase.originalJson,
                    purchase.skus[0], cb
                )
            } else {
                it.onSuccess(false)
            }

        }


    fun accessToken(assetId: Long): Single<String> = Single.create<String> {
        if (it.isDisposed) return@create

        // toInt truncates ids beyond the Int range.
        InPlayer.Assets.checkAccessForAsset(assetId.toInt(), InPlayerCallback { inPlayerItemAccess, inPlayerException ->
            if (it.isDisposed) return@InPlayerCallback

            if (inPlayerException != null) {
                it.onError(inPlayerException.e)
            } else {

                // Takes the token field of a SportRadar asset, or else parses an unknown-type
                // value that is JSON. For example, {"token":"abc"} yields "abc", and a missing key
                // yields an empty string rather than null.
                val token =
                    (inPlayerItemAccess?.itemEntity?.content as? InPlayerItem.InPlayerAsset.SportRadar)?.token
                        ?: (inPlayerItemAccess?.itemEntity?.content as? InPlayerItem.InPlayerAsset.UnkownType)?.value
                            ?.takeIf { value -> value.isJson() }
                            ?.let { value -> JSONObject(value).optString("token") }


                if (token == null) {
                    it.onError(Exception("Token is null"))
                } else {
                    it.onSuccess(token)
                }
            }
        })


    }


}
