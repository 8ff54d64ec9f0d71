package cyvovio.wrc.io.parser.xml

import java.io.IOException
import java.io.StringReader

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Basic Xml parser.
 */
abstract class XmlParser<out T> {

    /**
     * One parser per instance, reused by every parse call, so calls on the same instance must not
     * overlap.
     */
    private val parserFactory: XmlPullParserFactory = XmlPullParserFactory.newInstance()
    private val parser: XmlPullParser = parserFactory.newPullParser().apply {
        // With namespaces off, tag and attribute names arrive as written, prefixes included.
        setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
    }

    @Throws(IOException::class, XmlPullParserException::class)
    fun parse(data: String): T {
        // setInput resets the parser, so one instance can parse several documents in turn.
        parser.setInput(StringReader(data))
        var eventType = parser.eventType
        // Holds the most recent text chunk. Each TEXT event overwrites it and each end tag clears
        // it, so for <a>x<b>y</b></a> the tag b gets "y" and a gets "".
        var text = ""
        // START_DOCUMENT is the event current before the first next(), so onStartDocument fires
        // once.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_DOCUMENT -> onStartDocument()
                XmlPullParser.START_TAG -> {
                    val attributes = getAttributes()
                    val name = parser.name
                    onStartTag(name, attributes)
                }
                XmlPullParser.END_TAG -> {
                    val name = parser.name
                    onEndTag(name, text)
                    text = ""
                }
                XmlPullParser.TEXT -> text = parser.text
            }
            eventType = parser.next()
        }
        // Runs before getParsedData so subclasses can finish building the result.
        onEndDocument()
        return getParsedData()
    }

    /**
     * Returns the current element's attributes.
     */
    private fun getAttributes(): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            for (i in 0 until parser.attributeCount) {
                val attributeName = parser.getAttributeName(i)
                val attributeValue = parser.getAttributeValue(i)
                put(attributeName, attributeValue)
            }
        }
    }

    /**
     * Returns the final object after parsing is completed.
     */
    protected abstract fun getParsedData(): T

    /**
     * Parser start of document hook which triggers when it is called.
     */
    protected open fun onStartDocument() {}

    /**
     * Parser start tag hook which triggers when it is called.
     */
    protected open fun onStartTag(name: String, attributes: Map<String, String>) {}

    /**
     * Parser end tag hook which triggers when it is called.
     */
    protected open fun onEndTag(name: String, text: String) {}

    /**
     * Parser end of document hook which triggers when it is called.
     */
    protected open fun onEndDocument() {}

}
