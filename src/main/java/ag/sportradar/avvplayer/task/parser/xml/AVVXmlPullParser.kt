package ag.sportradar.avvplayer.task.parser.xml

import ag.sportradar.avvplayer.task.parser.AVVParser

import java.io.StringReader

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * This class is able to parse XML Strings and return the handler's result.
 */
abstract class AVVXmlPullParser<RESULT>(private val handler: AVVXmlPullHandler<RESULT>) : AVVParser<RESULT> {
    /**
     * The same handler instance serves every call; parse returns handler.result without resetting
     * it.
     */
    override fun parse(input: String): RESULT {
        XmlPullParserFactory.newInstance().apply {
            // Namespace aware, so tag names are reported without their prefix
            isNamespaceAware = true
            // Relaxed mode so slightly malformed XML can still be parsed
            setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true)
        }.newPullParser().apply {
            setInput(StringReader(input))
        }.apply {
            var eventType: Int = this.eventType
            var text = ""

            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> handler.onStartTag(this.name, this)
                    // Text is cleared after each end tag, so a parent with children receives only
                    // the text after its last child. An element without text gets "".
                    XmlPullParser.TEXT -> text = this.text
                    XmlPullParser.END_TAG -> {
                        handler.onEndTag(this.name, text)
                        text = ""
                    }
                }
                eventType = this.next()
            }

            return handler.result
        }
    }
}
