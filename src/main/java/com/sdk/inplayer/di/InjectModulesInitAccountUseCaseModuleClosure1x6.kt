/*
 * Builds an IsUserAuthenticatedUseCase for Koin from a single dependency, the account repository
 * resolved through the module's instance registry.
 */
package com.sdk.inplayer.di

import com.sdk.domain.gateway.InPlayerAccountRepository
import com.sdk.domain.usecase.authentication.IsUserAuthenticatedUseCase
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

internal class InjectModulesInitAccountUseCaseModuleClosure1x6(private val thisModule: ModuleDefinition) : Function1<ParameterList, IsUserAuthenticatedUseCase> {
    /**
     * Only the repository is resolved, and the ParameterList argument is not read.
     */
    override operator fun invoke(it: ParameterList): IsUserAuthenticatedUseCase {
        val repository: InPlayerAccountRepository = thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("", InPlayerAccountRepository::class, null, emptyParameterDefinition()))
        // Each call constructs a new use case.
        return IsUserAuthenticatedUseCase(repository)
    }

    }
