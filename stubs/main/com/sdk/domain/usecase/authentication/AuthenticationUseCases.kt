// Stand-in for the InPlayer SDK's authentication use cases (com.sdk.domain), which are not served: the module
// closures of com/sdk/inplayer/di build them for the InPlayer stand-in; each runs its call on the account store.
package com.sdk.domain.usecase.authentication

import com.sdk.domain.gateway.InPlayerAccountRepository
import com.sdk.domain.schedulers.InPlayerSchedulers

class AuthenticateUserUseCase(private val schedulers: InPlayerSchedulers, private val repository: InPlayerAccountRepository) {
    fun execute(username: String, password: String) = schedulers.single { repository.authenticate(username, password) }
}

class CreateAccountUseCase(private val schedulers: InPlayerSchedulers, private val repository: InPlayerAccountRepository) {
    fun execute(fullName: String, email: String, password: String, passwordConfirmation: String, metadata: HashMap<String, String>) =
        schedulers.single { repository.createAccount(fullName, email, password, passwordConfirmation, metadata) }
}

class IsUserAuthenticatedUseCase(private val repository: InPlayerAccountRepository) {
    fun execute() = repository.isAuthenticated()
}

class LogOutUserUseCase(private val schedulers: InPlayerSchedulers, private val repository: InPlayerAccountRepository) {
    fun execute() = schedulers.single { repository.logOut() }
}

class ChangePasswordUseCase(private val schedulers: InPlayerSchedulers, private val repository: InPlayerAccountRepository) {
    fun execute(oldPassword: String, password: String, passwordConfirmation: String) =
        schedulers.single { repository.changePassword(oldPassword, password, passwordConfirmation) }
}

// the app's own server takes the reset-token requests and the app erases no account: only their closures name these
class ForgotPasswordUseCase(schedulers: InPlayerSchedulers, repository: InPlayerAccountRepository)

class EraseUserUseCase(schedulers: InPlayerSchedulers, repository: InPlayerAccountRepository)
