/*
 * Models a schedule of event days, each with a channel of timed assets, and derives live state and
 * time bounds from it. assets() gathers every day's channel assets into one list sorted by
 * EpgAssetStartComparator. start() takes the first asset from that list and falls back to the
 * first day's date, while end() reads only the last day's date. Asset.status() compares times
 * against the current clock, so isLive() and status results change as time passes.
 */
package cyvovio.wrc.io.pojo

import java.io.Serializable
import cyvovio.wrc.toDateTime
import org.joda.time.DateTime

data class Epg(
        val name: String,
        val timezone: String,
        val images: Calendar.Item.Images,
        val eventDays: List<Day>,
        val status: Status,
        val winner: Winner?
) {

    /**
     * True as soon as any asset on any day is between its start and end at the moment of the call.
     */
    fun isLive(): Boolean = eventDays.any { it.spottChannel.assets.any { asset ->
        asset.status() == Epg.AssetStatus.Live
    } }

    fun start(): DateTime? {
        val assets = assets()
        if (assets.isNotEmpty()) {
            return assets.first().start
        }
        // Reached only when no day has assets; the first day's eventDay text is parsed with the
        // yyyy-MM-dd pattern, and an empty eventDays gives null.
        return eventDays.firstOrNull()?.let { it.eventDay.toDateTime("yyyy-MM-dd") }
    }

    /**
     * Follows the order of eventDays, not asset end times, so assets running past that day's date
     * do not move the result.
     */
    fun end(): DateTime? = eventDays.lastOrNull()?.eventDay?.toDateTime("yyyy-MM-dd")

    fun assets(): List<Asset> {
        val result = mutableListOf<Asset>()
        eventDays.forEach {
            result.addAll(it.spottChannel.assets)
        }
        // With zero or one asset the order is already fixed, so the comparator is skipped.
        if (result.size > 1) {
            result.sortWith(EpgAssetStartComparator())
        }

        return result
    }

    data class Winner(
            val id: Int,
            val firstName: String,
            val middleName: String,
            val lastName: String
    )

    data class Status(
            val id: Int,
            val name: String
    ) {
        fun type(): Status.Type {
            // Matching is exact, so any other name, including a different letter case, falls back
            // to Pre.
            return when (name) {
                "Pre Event" -> Status.Type.Pre
                "Live Event" -> Status.Type.Live
                "Post Event" -> Status.Type.Post
                else -> Status.Type.Pre
            }
        }

        enum class Type {
            Live,
            Pre,
            Post
        }
    }

    enum class AssetStatus {
        Pre,
        Post,
        Live
    }

    data class Channel(
            val id: Int,
            val displayName: String,
            val assets: List<Asset>
    )

    data class Alternative(
            val title: String,
            val description: String?,
            val image: Map<String, String>?
    ) : Serializable

    data class Content(
            val id: Int,
            val title: String,
            val description: String?,
            val payment: Video.Payment?,
            val status: Video.Status?,
            val image: Map<String, String>?
    ) : Serializable

    data class Asset(
            val id: Int,
            val start: DateTime,
            val end: DateTime,
            val startUnix: Long,
            val endUnix: Long,
            val duration: Long,
            val alternative: Alternative,
            val content: Content,

            var adapterPosition: Int
    ) {

        fun status(): AssetStatus {
            // With start 10:00, end 11:00 and now 10:30, neither flag is set, giving Live; at
            // 11:30 before is true, giving Post; at exactly 10:00 start is not after now, so the
            // asset already counts as Live.
            val after = start.isAfterNow
            val before = end.isBeforeNow
            return when {
                !after && !before -> AssetStatus.Live
                before -> AssetStatus.Post
                else -> AssetStatus.Pre
            }
        }

        fun accessLevel(): Video.AccessAuthorization {
            // A null payment or an id other than 1, 2 or 3 yields Unknown.
            return when (content.payment?.id) {
                1 -> Video.AccessAuthorization.Free
                2 -> Video.AccessAuthorization.Registration
                3 -> Video.AccessAuthorization.Pay
                else -> Video.AccessAuthorization.Unknown
            }
        }
    }

    data class Day(
            val id: Int,
            val eventDay: String,
            val spottChannel: Channel
    )
}
