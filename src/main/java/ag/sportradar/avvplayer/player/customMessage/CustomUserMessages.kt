/*
 * Holds custom user messages by key, filled through Builder and changeable later with
 * addOrChangeMessage; lookups go by exact key, optionally with a fallback, or by error code
 * matched against the end of each key.
 */
package ag.sportradar.avvplayer.player.customMessage

import ag.sportradar.avvplayer.config.AVVConfigItem

class CustomUserMessages private constructor(private val messageMap: MutableMap<String, String>) :
    AVVConfigItem<CustomUserMessages> {

    fun getMessageByKey(key: String): String? {
        return messageMap[key]
    }

    fun getMessageByKey(key: String, fallback: String): String {
        return getMessageByKey(key) ?: fallback
    }

    fun addOrChangeMessage(key: String, value: String): CustomUserMessages {
        messageMap[key] = value
        return this
    }

    /**
     * Pads the code to three digits, e.g. 7 becomes "007", then returns the message of the first
     * key ending in "error007"; codes of four or more digits are used unpadded.
     */
    fun getErrorMessageByErrorCode(errorCode: Int): String? {

        // pad the code to three digits
        var errorCodeText = errorCode.toString()
        when (errorCodeText.length) {
            1 -> {
                errorCodeText = "00${errorCodeText}"
            }
            2 -> {
                errorCodeText = "0${errorCodeText}"
            }
        }

        val messageKey = messageMap.keys.firstOrNull { k ->
            k.endsWith("error${errorCodeText}")
        }

        return if (messageKey != null)
            getMessageByKey(messageKey)
        else
            null

    }

    class Builder {

        private val messageMap: MutableMap<String, String> = mutableMapOf()

        fun addMessage(key: String, value: String): Builder {
            messageMap[key] = value
            return this
        }

        fun build(): CustomUserMessages {
            // The built object keeps this builder's map itself, so later addMessage calls on the
            // same builder also change it.
            return CustomUserMessages(messageMap)
        }

    }
}
