/*
 * Binds the generic XML pull parser to the stream access handler, so parsing yields an
 * AVVAkamaiStreamAccess.
 */
package ag.sportradar.avvplayer.streamurlproviding.impl.streamaccess.akamai

import ag.sportradar.avvplayer.task.parser.xml.AVVXmlPullParser

internal class AVVAkamaiStreamAccessParser : AVVXmlPullParser<AVVAkamaiStreamAccess>(AVVAkamaiStreamAccessHandler())
