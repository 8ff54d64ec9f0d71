// Stand-in for the InPlayer SDK (com.sdk.inplayer), the sign-in and paywall service, which is not served: it keeps
// the accounts (com.sdk.domain.gateway.InPlayerAccountRepository) and runs the account calls through the use cases
// that the SDK's own module closures (com/sdk/inplayer/di) build. Callbacks answer on the main thread. It sells
// nothing: no asset is accessible, a store receipt is not validated, and the purchase history holds only what a
// test's own call adds (InPlayerAccountRepository.addPurchase).
package com.sdk.inplayer.configuration

import android.content.Context
import com.sdk.domain.gateway.InPlayerAccountRepository
import com.sdk.domain.schedulers.InPlayerSchedulers
import com.sdk.inplayer.callback.InPlayerCallback
import com.sdk.inplayer.di.InjectModulesInitAccountUseCaseModuleClosure1x4
import com.sdk.inplayer.di.InjectModulesInitAccountUseCaseModuleClosure1x5
import com.sdk.inplayer.di.InjectModulesInitAccountUseCaseModuleClosure1x6
import com.sdk.inplayer.di.InjectModulesInitAccountUseCaseModuleClosure1x7
import com.sdk.inplayer.di.InjectModulesInitAccountUseCaseModuleClosure1x8
import com.sdk.inplayer.di.InjectModulesInitAccountUseCaseModuleClosure1x9
import com.sdk.inplayer.model.account.InPlayerAuthorizationModel
import com.sdk.inplayer.model.account.InPlayerUser
import com.sdk.inplayer.model.assets.InPlayerCustomerAccessItem
import com.sdk.inplayer.model.assets.InPlayerItem
import com.sdk.inplayer.model.assets.InPlayerItemAccess
import com.sdk.inplayer.model.error.InPlayerException
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.koin.core.instance.InstanceRegistry
import org.koin.core.instance.KoinContext
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

object InPlayer {

    /** The service's accounts; the app's own server (stubs/host ContentServer) hands out reset tokens from them. */
    lateinit var accounts: InPlayerAccountRepository
        private set
    private lateinit var schedulers: InPlayerSchedulers
    private lateinit var module: ModuleDefinition

    fun initialize(configuration: Configuration) {
        accounts = InPlayerAccountRepository()
        schedulers = InPlayerSchedulers(Schedulers.io(), AndroidSchedulers.mainThread())
        module = ModuleDefinition(KoinContext(InstanceRegistry(
            mapOf(InPlayerSchedulers::class to schedulers, InPlayerAccountRepository::class to accounts))))
    }

    // a factory of the SDK's module: each call builds its use case through the module closure
    private fun <T> useCase(closure: (ModuleDefinition) -> (ParameterList) -> T) = closure(module)(ParameterList())

    private fun <T> Single<T>.answer(callback: InPlayerCallback<T, InPlayerException>) {
        subscribe({ callback.done(it, null) }, { callback.done(null, it as InPlayerException) })
    }

    class Configuration private constructor() {
        class Builder(context: Context, clientId: String) {
            fun build() = Configuration()
        }
    }

    object Account {
        fun isAuthenticated() = useCase(::InjectModulesInitAccountUseCaseModuleClosure1x6).execute()

        fun getAccountInfo() = accounts.accountInfo()

        fun getCredentials() = accounts.credentials()

        fun getAccount(callback: InPlayerCallback<InPlayerUser, InPlayerException>) =
            useCase(::InjectModulesInitAccountUseCaseModuleClosure1x8).execute().answer(callback)

        fun authenticate(username: String, password: String, callback: InPlayerCallback<InPlayerAuthorizationModel, InPlayerException>) =
            useCase(::InjectModulesInitAccountUseCaseModuleClosure1x4).execute(username, password).answer(callback)

        fun signUp(fullName: String, email: String, password: String, passwordConfirmation: String, metadata: HashMap<String, String>,
                   callback: InPlayerCallback<InPlayerAuthorizationModel, InPlayerException>) =
            useCase(::InjectModulesInitAccountUseCaseModuleClosure1x5)
                .execute(fullName, email, password, passwordConfirmation, metadata).answer(callback)

        fun signOut(callback: InPlayerCallback<String, InPlayerException>) =
            useCase(::InjectModulesInitAccountUseCaseModuleClosure1x7).execute().answer(callback)

        fun updateAccount(fullName: String, metadata: HashMap<String, String>, callback: InPlayerCallback<InPlayerUser, InPlayerException>) =
            schedulers.single { accounts.updateAccount(fullName, metadata) }.answer(callback)

        fun changePassword(oldPassword: String, password: String, passwordConfirmation: String, callback: InPlayerCallback<String, InPlayerException>) =
            useCase(::InjectModulesInitAccountUseCaseModuleClosure1x9).execute(oldPassword, password, passwordConfirmation).answer(callback)

        fun setNewPassword(token: String, password: String, passwordConfirmation: String, callback: InPlayerCallback<String, InPlayerException>) =
            schedulers.single { accounts.setNewPassword(token, password, passwordConfirmation) }.answer(callback)
    }

    object Assets {
        fun getExternalAsset(assetType: String, externalId: String, merchantUuid: String, callback: InPlayerCallback<InPlayerItem, InPlayerException>) =
            noAccess<InPlayerItem>().answer(callback)

        fun checkAccessForAsset(id: Int, callback: InPlayerCallback<InPlayerItemAccess, InPlayerException>) =
            noAccess<InPlayerItemAccess>().answer(callback)

        private fun <T> noAccess() = schedulers.single<T> { throw InPlayerException(403, listOf("You have no access to this asset")) }
    }

    object Payment {
        fun getPurchaseHistory(status: String, page: Int, limit: Int, type: String?,
                               callback: InPlayerCallback<List<InPlayerCustomerAccessItem>, InPlayerException>) =
            schedulers.single { accounts.purchaseHistory(page, limit) }.answer(callback)

        // a store receipt can't be checked with the store here, so none is valid
        fun validateByProductName(receipt: String, productName: String, callback: InPlayerCallback<String, InPlayerException>) =
            schedulers.single<String> { throw InPlayerException(422, listOf("The receipt could not be validated")) }.answer(callback)
    }

    // the service sends no notifications, so there is nothing to unsubscribe from
    object Notification {
        fun unsubscribe() {}
    }
}
