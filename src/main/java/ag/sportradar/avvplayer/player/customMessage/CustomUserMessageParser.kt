/*
 * Turns the "customUserMessages" object of a config JSON into a CustomUserMessages with one entry
 * per key; if that object is absent, the result has no messages.
 */
package ag.sportradar.avvplayer.player.customMessage

import org.json.JSONObject

class CustomUserMessageParser {

    fun parse(jsonObject: JSONObject): CustomUserMessages {
        val messageMapBuilder = CustomUserMessages.Builder()
        val customData = jsonObject.optJSONObject("customUserMessages")

        if (customData != null) {

            customData.keys().forEach {

                // Non-string values are stored as empty text, so each key still gets an entry.
                val value = customData[it]

                messageMapBuilder.addMessage(
                    it, if (value is String) {
                        value
                    } else {
                        ""
                    }
                )

            }
        }
        return messageMapBuilder.build()
    }
}
