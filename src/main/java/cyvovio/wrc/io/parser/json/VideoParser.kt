/*
 * Parses JSON into VideoFeed through the inherited parse, returning null when the JSON is
 * malformed.
 */
package cyvovio.wrc.io.parser.json

import cyvovio.wrc.io.pojo.VideoFeed

class VideoParser : JsonParser<VideoFeed>() {
    fun parse(data: String): VideoFeed? {
        return parse(data, VideoFeed::class)
    }
}
