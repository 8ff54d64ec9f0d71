/*
 * Callbacks a pull parsing loop invokes per tag; result is read afterwards.
 */
package ag.sportradar.avvplayer.task.parser.xml

import org.xmlpull.v1.XmlPullParser

interface AVVXmlPullHandler<RESULT> {
    val result: RESULT

    fun onStartTag(tag: String, xpp: XmlPullParser)
    fun onEndTag(tag: String, text: String)
}
