/*
 * Parses JSON into Epg through the inherited parse, returning null when the JSON is malformed.
 */
package cyvovio.wrc.io.parser.json

import cyvovio.wrc.io.pojo.Epg

class EpgParser: JsonParser<Epg>() {
    fun parse(data: String): Epg? {
        return parse(data, Epg::class)
    }
}
