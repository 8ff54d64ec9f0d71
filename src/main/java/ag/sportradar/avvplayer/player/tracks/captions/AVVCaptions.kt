package ag.sportradar.avvplayer.player.tracks.captions

/**
 * The properties are mutable and can be changed after build().
 */
class AVVCaptions private constructor(enabled: Boolean, type: AVVCaptionType, captionList: List<Caption>) {

    var enabled = enabled
    var type  = type
    var captionList = captionList

    /**
     * A class that provides functions & variables required to build the [AVVCaptions]
     */
    class Builder {
        /**
         * These defaults give a disabled caption set of UNKNOWN type with no entries when nothing
         * is set.
         */
        private var enabled = false
        private var type = AVVCaptionType.UNKNOWN
        private var captionList : MutableList<Caption> = mutableListOf()

        /**
         * Set whether the captions functionality is enabled
         */
        fun enabled(enabled: Boolean) = apply { this.enabled = enabled }

        /**
         * Set the type of the captions
         */
        fun type(type: AVVCaptionType) = apply { this.type = type }

        /**
         * Set the type of the captions by it's [typeString].
         * @see AVVCaptionType.fromString
         */
        fun type(typeString: String) = apply { this.type = AVVCaptionType.fromString(typeString) }

        /**
         * Add a new caption with the provided parameters to the captions list
         */
        fun addCaption(language: String, label: String, url: String) = apply {
            captionList.add(Caption(language, label, url))
        }

        /**
         * Build the [AVVCaptions] object with the set parameters.
         */
        fun build() : AVVCaptions {
            // The builder's own list is handed over without a copy, so captions added to this
            // builder after build() also appear in the built object.
            return AVVCaptions(enabled, type, captionList)
        }
    }



}
