package ag.sportradar.avvplayer.task.parser

/**
 * Base class for every class that is able to parse a [String] into a given format.
 * That could e.g be JSON, XML, ...
 */
interface AVVParser<out OUT> {
    /**
     * Implementations turn the whole input string into one OUT value.
     */
    fun parse(input: String): OUT
}
