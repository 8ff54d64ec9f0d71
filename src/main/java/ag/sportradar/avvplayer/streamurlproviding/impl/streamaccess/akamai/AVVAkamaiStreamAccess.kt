/*
 * Holds one parsed stream access reply; fields stay empty, with UNKNOWN status, until a handler
 * fills them.
 */
package ag.sportradar.avvplayer.streamurlproviding.impl.streamaccess.akamai

internal class AVVAkamaiStreamAccess {
        var authentication: String = ""
        var streamUrl: String = ""
        var status: AVVAkamaiStreamAccessStatus = AVVAkamaiStreamAccessStatus.UNKNOWN
        var statusText: String = ""
        var comment: String = ""
}
