/*
 * Maps type strings to provider classes and builds a fresh instance per call by reflection, so
 * each class needs a no-argument constructor; unknown types fall back to DrmProviderBase.
 */
package ag.sportradar.avvplayer.player.drm.provider

class DrmProviderFactory {

    private val map = HashMap<String, Class<out DrmProvider>>()

    fun createStreamUrlProvider(type: String): DrmProvider {
        return map[type]?.newInstance() ?: DrmProviderBase()
    }

    fun add(type: String, provider: Class<out DrmProvider>) {
        // Registering a type again replaces the earlier class.
        map[type] = provider
    }
}
