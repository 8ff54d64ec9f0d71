/*
 * Checks two extension helpers: duration formatting for an unset time, and float reading from JSON
 * with a fallback.
 */
package ag.sportradar.avvplayer.util

import com.google.android.exoplayer2.C
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class AVVExtensionsTest {

    @Test
    fun anUnsetDurationReadsAsZero() {
        // the unset time is Long.MIN_VALUE + 1, so it keeps its sign
        assertEquals("-00:00", C.TIME_UNSET.fromMillisToReadableDuration())
    }

    @Test
    fun aFloatThatCannotBeParsedGivesTheFallback() {
        // A numeric string parses, while text that is not a number gives the fallback.
        assertEquals(2.5f, JSONObject("""{"a": "2.5", "b": "fast"}""").optFloat("a", 1f))
        assertEquals(1f, JSONObject("""{"a": "2.5", "b": "fast"}""").optFloat("b", 1f))
    }
}
