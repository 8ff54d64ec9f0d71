// Stand-in for the InPlayer SDK's account use cases (com.sdk.domain), which are not served: the module closures of
// com/sdk/inplayer/di build them for the InPlayer stand-in; each runs its call on the account store.
package com.sdk.domain.usecase.account

import com.sdk.domain.gateway.InPlayerAccountRepository
import com.sdk.domain.schedulers.InPlayerSchedulers

class AccountDetailsUseCase(private val schedulers: InPlayerSchedulers, private val repository: InPlayerAccountRepository) {
    fun execute() = schedulers.single { repository.getAccount() }
}

// the app verifies no pin code: only its module closure names it
class PinCodeVerificationUseCase(schedulers: InPlayerSchedulers, repository: InPlayerAccountRepository)
