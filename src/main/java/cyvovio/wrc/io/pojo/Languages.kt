/*
 * Maps language codes to Language entries.
 */
package cyvovio.wrc.io.pojo

import java.util.Locale

class Languages : HashMap<String, Language>() {
        /**
         * Falls back to en, and throws NullPointerException if both keys are missing.
         */
        fun get(): Language {
                var language = get(Locale.getDefault().language)
                if (language == null) {
                        language = get("en")
                }
                return language!!
        }
}
