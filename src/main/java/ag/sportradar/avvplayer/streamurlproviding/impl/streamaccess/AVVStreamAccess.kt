package ag.sportradar.avvplayer.streamurlproviding.impl.streamaccess

/** The stream access service's JSON answer, as [AVVStreamAccessParser] reads it. */
internal class AVVStreamAccess {
    var status: String = "error"
    var message: String? = null
    var code: Int = 0
    var data: Data? = null

    class Data {
        var streamAccess: List<String>? = null
        var stream: String? = null
        var drmToken: String? = null
    }
}
