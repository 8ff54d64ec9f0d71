/*
 * Registers provider classes by type string and creates a fresh instance per request, using
 * AVVStreamUrlProviderBase for unregistered types.
 */
package ag.sportradar.avvplayer.streamurlproviding

import ag.sportradar.avvplayer.streamurlproviding.impl.AVVStreamUrlProviderBase

import java.util.HashMap

class AVVStreamUrlProviderFactory {

    private val map = HashMap<String, Class<out AVVStreamUrlProvider>>()

    fun createStreamUrlProvider(type: String): AVVStreamUrlProvider {
        // newInstance reflectively calls the class's no-argument constructor.
        return map[type]?.newInstance() ?: AVVStreamUrlProviderBase()
    }

    fun add(type: String, provider: Class<out AVVStreamUrlProvider>) {
        this.map[type] = provider
    }
}
