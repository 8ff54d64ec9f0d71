/*
 * Parses JSON into Config with the shared Gson, returning null when the JSON is malformed.
 */
package cyvovio.wrc.io.parser.json

import cyvovio.wrc.io.pojo.Config

class ConfigParser : JsonParser<Config>() {
    fun parse(data: String): Config? {
        return super.parse(data, Config::class)
    }
}
