/*
 * Holds analytics handler configs keyed by handler type. findHandler hides every handler while
 * enabled is false, but handlerCount counts them either way.
 */
package ag.sportradar.avvplayer.player.analytics

import org.json.JSONObject

class AVVAnalytics private constructor(
        var enabled: Boolean,
        private val handlers: Map<String, JSONObject>) {
    fun findHandler(type: String) = if (enabled) handlers[type] else null
    fun handlerCount() = handlers.size

    class Builder {

        private val handlers = mutableMapOf<String, JSONObject>()
        private var enabled: Boolean = false

        fun addHandler(type: String, handler: JSONObject): Builder {
            // A repeated type replaces the earlier handler, so the last one added wins.
            handlers[type] = handler
            return this
        }

        fun enabled(enabled: Boolean): Builder {
            this.enabled = enabled
            return this
        }

        fun build(): AVVAnalytics = AVVAnalytics(enabled, handlers)
    }

}
