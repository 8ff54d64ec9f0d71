package ag.sportradar.avvplayer.task.parser.xml

import ag.sportradar.avvplayer.task.parser.AVVParser

import java.io.StringReader

import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException

import org.w3c.dom.Document
import org.xml.sax.InputSource

/**
 * This class is able to parse XML Strings into a [Document] and pass it to [parseXml].
 */
abstract class AVVXmlDomParser<RESULT> : AVVParser<RESULT> {
    /**
     * A new factory and builder are made on every call, so no parser state is shared between
     * calls. Malformed XML makes parse throw before parseXml runs.
     */
    override fun parse(input: String): RESULT =
        DocumentBuilderFactory.newInstance()
            .apply {
                // Keep external entities from being resolved, where the parser supports these features
                try {
                    // If a feature is unsupported, the exception is dropped and parsing goes on
                    // with the factory's default settings.
                    setFeature("http://xml.org/sax/features/external-general-entities", false)
                    setFeature("http://xml.org/sax/features/external-parameter-entities", false)
                } catch (e: ParserConfigurationException) {
                }
            }
            .newDocumentBuilder()
            .parse(InputSource(StringReader(input)))
            .run {
                parseXml(this)
            }

    /**
     * Called when the result got successfully parsed into a [Document]
     *
     * @param doc The [Document] containing the XML's data
     *
     * @return A RESULT that is the "end result" of parsing the XML
     */
    abstract fun parseXml(doc: Document): RESULT
}
