// Stand-in for Koin 1.0's module definition (org.koin.dsl.context), which is not served: the InPlayer SDK's module
// closures (com/sdk/inplayer/di) resolve their dependencies through its koinContext.
package org.koin.dsl.context

import org.koin.core.instance.KoinContext

/**
 * Keeps only the context; Koin's also takes a path, createOnStart and override flags.
 */
class ModuleDefinition(val koinContext: KoinContext)
