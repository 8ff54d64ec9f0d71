/*
 * Parses JSON into Sponsors.ItemFeed with the shared Gson, returning null when the JSON is
 * malformed.
 */
package cyvovio.wrc.io.parser.json

import cyvovio.wrc.io.pojo.Sponsors

class SponsorListParser : JsonParser<Sponsors.ItemFeed>() {
    fun parse(data: String): Sponsors.ItemFeed? {
        return super.parse(data, Sponsors.ItemFeed::class)
    }
}
