package ag.sportradar.avvplayer.player.tracks.captions

/**
 * [Caption] describes an external captions that can be added to the player. It contains necessary information
 * such as [language], a readable [label] to display in the player and of course the [url]
 */
class Caption constructor(language: String, label: String, url: String) {
    /**
     * Values are stored as given, and empty strings are accepted.
     */
    val language : String = language
    val label : String = label
    val url : String = url
}
