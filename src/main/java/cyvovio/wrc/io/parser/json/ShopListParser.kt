/*
 * Parses JSON into Shop.ItemFeed with the shared Gson, returning null when the JSON is malformed.
 */
package cyvovio.wrc.io.parser.json

import cyvovio.wrc.io.pojo.Shop

class ShopListParser : JsonParser<Shop.ItemFeed>() {
    fun parse(data: String): Shop.ItemFeed? {
        return super.parse(data, Shop.ItemFeed::class)
    }
}
