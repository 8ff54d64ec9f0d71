// Stand-in for Koin 1.0's instance registry (org.koin.core), which is not served: it hands out the one instance
// registered for the class a module closure asks for.
package org.koin.core.instance

import kotlin.reflect.KClass
import org.koin.core.parameter.ParameterDefinition

class KoinContext(val instanceRegistry: InstanceRegistry)

class InstanceRegistry(private val instances: Map<KClass<*>, Any>) {

    @Suppress("UNCHECKED_CAST")
    fun <T> resolve(request: InstanceRequest): T = instances.getValue(request.clazz) as T
}

class InstanceRequest(name: String, val clazz: KClass<*>, scope: Any?, parameters: ParameterDefinition)
