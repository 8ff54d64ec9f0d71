/*
 * Fills one AVVAkamaiStreamAccess from XML start tags while parsing, reading every value from
 * attributes. A "token" tag copies its attributes in, and an "HTML" tag sets a fixed denied state.
 * The parser reads the finished object through result.
 */
package ag.sportradar.avvplayer.streamurlproviding.impl.streamaccess.akamai

import ag.sportradar.avvplayer.task.parser.xml.AVVXmlPullHandler
import org.xmlpull.v1.XmlPullParser

internal class AVVAkamaiStreamAccessHandler : AVVXmlPullHandler<AVVAkamaiStreamAccess> {

    private val streamAccess = AVVAkamaiStreamAccess()

    override fun onStartTag(tag: String, xpp: XmlPullParser) {
        if (tag == "token") {
            // auth, url and status must be present: a missing one or a non-numeric status ends in
            // an exception, while statustext and comment fall back to empty.
            streamAccess.authentication = xpp.getAttributeValue(null, "auth")
            streamAccess.streamUrl = xpp.getAttributeValue(null, "url")
            // For example, status="-4" becomes TOKEN_MISMATCH, and status="-5" becomes UNKNOWN.
            streamAccess.status = AVVAkamaiStreamAccessStatus.fromAkamaiStatusCode(xpp.getAttributeValue(null, "status").toInt())
            streamAccess.statusText = xpp.getAttributeValue(null, "statustext") ?: ""
            streamAccess.comment = xpp.getAttributeValue(null, "comment") ?: ""
        } else if (tag == "HTML") {
            // An HTML page instead of the token XML is treated as denied access
            streamAccess.authentication = ""
            streamAccess.streamUrl = ""
            streamAccess.status = AVVAkamaiStreamAccessStatus.ACCESS_DENIED
            streamAccess.statusText = "Access Denied"
            streamAccess.comment = "You don't have permission"
        }
    }

    /**
     * End tags and text are ignored.
     */
    override fun onEndTag(tag: String, text: String) {

    }

    /**
     * Returns the same instance each time, so a later token or HTML tag overwrites earlier values.
     */
    override val result: AVVAkamaiStreamAccess get() = streamAccess
}
