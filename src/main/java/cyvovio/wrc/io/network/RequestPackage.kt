/*
 * Mutable request description read by HttpManager: URL, method (GET by default), headers and an
 * optional body.
 */
package cyvovio.wrc.io.network

class RequestPackage(var url: String) {
    enum class Method {
        GET,
        POST
    }

    var method: Method = Method.GET
    val header = mutableMapOf<String, String>()
    var body: String? = null
}
