// Stand-in for Koin 1.0's definition parameters (org.koin.core.parameter), which are not served: the InPlayer SDK's
// module closures take none.
package org.koin.core.parameter

/**
 * Holds no values, unlike Koin's, which carries the parameters given to a definition.
 */
class ParameterList

typealias ParameterDefinition = () -> ParameterList

fun emptyParameterDefinition(): ParameterDefinition = { ParameterList() }
