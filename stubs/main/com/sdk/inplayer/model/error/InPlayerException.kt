// Stand-in for the InPlayer SDK's error (com.sdk.inplayer.model.error), which is not served: the code and the
// messages of a failed call.
package com.sdk.inplayer.model.error

class InPlayerException(val errorCode: Int, val errorsList: List<String>) : Exception(errorsList.joinToString("\n")) {
    val e: Throwable get() = this
}
