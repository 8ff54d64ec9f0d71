package ag.sportradar.avvplayer.task.http

import ag.sportradar.avvplayer.util.AVVUrlUtil

/**
 * The actual request definition.
 * It contains the url and the data that is sent with the request.
 */
class AVVRequestDef(
    url: String = "",
    requestData: AVVRequestData = AVVGetRequestData()
) {
    var url: String = url
        set(newValue) {
            // Every assignment revalidates, so isUrlValid always matches the current url.
            field = newValue
            isUrlValid = isUrlValid(newValue)
        }

    var requestData: AVVRequestData = requestData

    /**
     * Set from the constructor argument here, because the url setter does not run during
     * construction.
     */
    var isUrlValid = isUrlValid(url)
        private set

    override fun toString(): String = "$url" + "\n" + requestData

    /**
     * Checks if the entered url is valid. That means that every part of the url can be parsed.
     * Does not check if the url is reachable.
     *
     * @param url The url that shall be checked
     *
     * @return Whether it was able to parse all parts of the URL and technically is valid
     */
    private fun isUrlValid(url: String) = AVVUrlUtil.isValidUrl(url)
}
