/*
 * Formats a Joda millisecond timestamp as a UTC string in the AVVDate pattern.
 */
package ag.sportradar.avvplayer.util

import ag.sportradar.avvplayer.player.metadata.AVVDate

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

class AVVDateUtil {
    companion object {
        /**
         * The input counts milliseconds, not seconds, since the epoch, so 1000 prints one second
         * past midnight UTC on 1 January 1970.
         */
        fun createISODateFromUnixTimestamp(unixTimeStamp: Long): String =
            DateTimeFormat
                .forPattern(AVVDate.AVV_DATE_PATTERN)
                .print(
                    DateTime(unixTimeStamp).toDateTime(
                        DateTimeZone.UTC
                    )
                )
    }
}
