/*
 * Produces an access token for one asset id. If the user is logged in, the asset id is resolved to
 * an InPlayer item id, and the user manager exchanges that id for a token. The work is built from
 * RxJava Singles, so nothing runs until subscription.
 */
package cyvovio.wrc.ui.player

import android.content.Context

import com.sdk.inplayer.configuration.InPlayer

import io.reactivex.Single

import cyvovio.wrc.app

class PlayerToken(
    private val context: Context,
    private val id: Int
) {

    fun get(): Single<String> {
        // When the user is not logged in, the filter completes empty and flatMapSingle fails;
        // onErrorReturn turns that failure, and any lookup or token error, into an empty string.
        return context.app.userManager.isLoggedIn()
            .filter { it }
            .flatMapSingle { id() }
            .flatMap { context.app.userManager.accessToken(it) }
            .onErrorReturn { "" }
    }

    // Resolves the InPlayer item id of the external asset
    private fun id(): Single<Long> {
        return Single
            .create { e ->

                if (e.isDisposed) {
                    return@create
                }

                // The disposal check above stops the lookup for a subscriber that is already gone,
                // and the callback repeats the check because it runs later.
                InPlayer
                    .Assets
                    .getExternalAsset(
                        "sportradar",
                        id.toString(),
                        "YOUR_INPLAYER_MERCHANT_UUID"
                    ) { item, error ->
                        if (e.isDisposed) {
                            return@getExternalAsset
                        }

                        // A non-null error fails the Single with its wrapped exception; otherwise
                        // the item's id becomes the result.
                        if (error != null) {
                            e.onError(error.e)
                        } else {
                            e.onSuccess(item.id)
                        }
                    }
            }
    }

}
