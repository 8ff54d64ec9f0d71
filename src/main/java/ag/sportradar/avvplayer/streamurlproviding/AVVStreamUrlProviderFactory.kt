package ag.sportradar.avvplayer.streamurlproviding

import ag.sportradar.avvplayer.streamurlproviding.impl.AVVStreamUrlProviderBase

import java.util.HashMap

class AVVStreamUrlProviderFactory {

    private val map = HashMap<String, Class<out AVVStreamUrlProvider>>()

    fun createStreamUrlProvider(type: String): AVVStreamUrlProvider {
        val streamUrlProviderType: Class<out AVVStreamUrlProvider>? = map[type]
        return streamUrlProviderType?.newInstance() ?: AVVStreamUrlProviderBase()
    }

    fun add(type: String, provider: Class<out AVVStreamUrlProvider>) {
        this.map[type] = provider
    }
}
