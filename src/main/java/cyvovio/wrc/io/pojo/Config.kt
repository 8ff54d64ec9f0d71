/*
 * Bundles products, languages, a URL pool, and optional bomb and video data, and resolves
 * localized URLs from the pool.
 */
package cyvovio.wrc.io.pojo

import java.util.Locale

data class Config(
        val products: List<Product>,

        val languages: Languages,

        val urlPool: UrlPool,

        val bomb: Bomb?,

        val videos: Map<String, Video>?
) {

    /**
     * Uses the device-language URL, else English, else an empty string; the placeholder gets the
     * device language only if languages contains it, otherwise en.
     */
    fun url(key: String): String {
        val language = Locale.getDefault().language
        val urls = urlPool[key]
        val url = urls?.get(language) ?: urls?.get("en") ?: ""
        val lang = if (languages.containsKey(language)) language else "en"
        return url.replace("###language_code###", lang)
    }
}
