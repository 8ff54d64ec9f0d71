// Stand-in for the InPlayer SDK's account gateway (com.sdk.domain.gateway), which is not served: the accounts of the
// sign-in service, kept in memory, with the one signed-in session. A reset token is "mailed" to the log (tag InPlayer).
// The service sells nothing: an account's purchases are only the ones a test's own call adds.
package com.sdk.domain.gateway

import android.util.Log
import com.sdk.inplayer.model.account.InPlayerAuthorizationModel
import com.sdk.inplayer.model.account.InPlayerCredentials
import com.sdk.inplayer.model.account.InPlayerUser
import com.sdk.inplayer.model.assets.InPlayerCustomerAccessItem
import com.sdk.inplayer.model.error.InPlayerException
import java.util.UUID

class InPlayerAccountRepository {

    private class Account(var user: InPlayerUser, var password: String) {
        val purchases = mutableListOf<Int>()
    }

    private val accounts = mutableListOf<Account>()
    private val resetTokens = mutableMapOf<String, Account>()
    private var session: Account? = null
    private var credentials = InPlayerCredentials("")

    @Synchronized
    fun createAccount(fullName: String, email: String, password: String, passwordConfirmation: String,
                      metadata: HashMap<String, String>): InPlayerAuthorizationModel {
        fail("An account with this e-mail address already exists".takeIf { accounts.any { it.user.email == email } },
            differ(password, passwordConfirmation))
        return signIn(Account(InPlayerUser(accounts.size + 1L, email, fullName, HashMap(metadata)), password).also { accounts += it })
    }

    @Synchronized
    fun authenticate(username: String, password: String) = signIn(
        accounts.firstOrNull { it.user.email == username && it.password == password }
            ?: throw InPlayerException(401, listOf("Invalid e-mail address or password")))

    @Synchronized
    fun isAuthenticated() = session != null

    @Synchronized
    fun accountInfo() = session?.user?.let { it.copy(metadata = HashMap(it.metadata)) }

    @Synchronized
    fun getAccount() = accountInfo() ?: throw notSignedIn()

    @Synchronized
    fun credentials() = credentials

    @Synchronized
    fun logOut(): String {
        session = null
        credentials = InPlayerCredentials("")
        return "Signed out"
    }

    @Synchronized
    fun updateAccount(fullName: String, metadata: HashMap<String, String>): InPlayerUser {
        signedIn().apply { user = user.copy(fullName = fullName, metadata = HashMap(metadata)) }
        return getAccount()
    }

    @Synchronized
    fun changePassword(oldPassword: String, password: String, passwordConfirmation: String): String {
        val account = signedIn()
        fail("The old password is wrong".takeIf { oldPassword != account.password }, differ(password, passwordConfirmation))
        account.password = password
        return "Your password has been changed"
    }

    /** Mails a reset token to the account of [identity] (its e-mail address) and answers that address; null if unknown. */
    @Synchronized
    fun requestResetToken(identity: String): String? {
        val account = accounts.firstOrNull { it.user.email == identity } ?: return null
        val token = UUID.randomUUID().toString().take(8)
        resetTokens[token] = account
        Log.i("InPlayer", "Mail to ${account.user.email}: your password reset token is $token")
        return account.user.email
    }

    @Synchronized
    fun setNewPassword(token: String, password: String, passwordConfirmation: String): String {
        fail("The token is invalid or has expired".takeIf { token !in resetTokens }, differ(password, passwordConfirmation))
        resetTokens.remove(token)!!.password = password
        return "Your password has been changed"
    }

    @Synchronized
    fun purchaseHistory(page: Int, limit: Int) =
        signedIn().purchases.drop(page * limit).take(limit).map { InPlayerCustomerAccessItem(it) }

    /** A purchase of item [itemId] by the signed-in account: only a test's own call adds one. */
    @Synchronized
    fun addPurchase(itemId: Int) {
        signedIn().purchases += itemId
    }

    private fun signIn(account: Account): InPlayerAuthorizationModel {
        session = account
        credentials = InPlayerCredentials(UUID.randomUUID().toString())
        return InPlayerAuthorizationModel(credentials)
    }

    private fun signedIn() = session ?: throw notSignedIn()

    private fun notSignedIn() = InPlayerException(401, listOf("You are not signed in"))

    private fun differ(password: String, confirmation: String) = "The passwords do not match".takeIf { password != confirmation }

    private fun fail(vararg errors: String?) {
        errors.filterNotNull().takeIf { it.isNotEmpty() }?.let { throw InPlayerException(422, it) }
    }
}
