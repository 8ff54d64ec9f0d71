/*
 * Serves as the Koin definition for CreateAccountUseCase, fetching InPlayerSchedulers and
 * InPlayerAccountRepository from thisModule's koinContext and combining them into a new use case.
 */
package com.sdk.inplayer.di

import com.sdk.domain.gateway.InPlayerAccountRepository
import com.sdk.domain.schedulers.InPlayerSchedulers
import com.sdk.domain.usecase.authentication.CreateAccountUseCase
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

internal class InjectModulesInitAccountUseCaseModuleClosure1x5(private val thisModule: ModuleDefinition) : Function1<ParameterList, CreateAccountUseCase> {
    override operator fun invoke(it: ParameterList): CreateAccountUseCase {
        // Both lookups name only a type and an empty parameter definition, so nothing from the
        // caller's ParameterList is passed on.
        val schedulers: InPlayerSchedulers = thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("", InPlayerSchedulers::class, null, emptyParameterDefinition()))
        val repository: InPlayerAccountRepository = thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("", InPlayerAccountRepository::class, null, emptyParameterDefinition()))
        // A fresh instance is returned on each invocation.
        return CreateAccountUseCase(schedulers, repository)
    }

    }
