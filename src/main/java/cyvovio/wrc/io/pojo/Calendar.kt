/*
 * Data classes mirror a rally calendar JSON payload, with Gson mapping the image-size keys through
 * SerializedName annotations. A Calendar holds a nullable list of Items and season-wide images,
 * and each Item nests season, rally, nation, images, status and winner data. Start and end dates
 * come from the first and last event days, parsed with the year-month-day pattern. Status names
 * map to a fixed Type enum.
 */
package cyvovio.wrc.io.pojo

import com.google.gson.annotations.SerializedName
import cyvovio.wrc.toDateTime
import org.joda.time.DateTime

class Calendar(val items: List<Item>?, val seasonImages: SeasonImages?) {

    data class Item(val id: Int,
                    val externalIdEvent: String?,
                    val externalIdRally: String?,
                    val name: String,
                    val active: Boolean,
                    val countdown: Boolean,
                    val season: Season,
                    val rally: Rally,
                    val images: Images,
                    val timezone: String,
                    val status: Status,
                    val eventDays: List<Epg.Day>,
                    val winner: Winner?
    ) {
        /**
         * Declared in the body rather than the constructor, so it starts null, is set after
         * creation, and is left out of the data class equals, hashCode and copy.
         */
        var sponsorLogoUrl: String? = null

        /**
         * Returns null when eventDays is empty; the list is taken in its given order, without
         * sorting.
         */
        fun start(): DateTime? {
            return eventDays.firstOrNull()?.eventDay?.toDateTime("yyyy-MM-dd")
        }

        /**
         * Uses the last element as given, so a one-day event has the same start and end.
         */
        fun end(): DateTime? {
            return eventDays.lastOrNull()?.eventDay?.toDateTime("yyyy-MM-dd")
        }

        data class Season(val id: Int, val year: Int, val active: Boolean)
        data class Rally(val id: String?, val externalId: String?, val name: String, val nation: Nation) {
            data class Nation(val id: String, val name: String, val isoNumCode: Int, val alpha2: String, val alpha3: String, val ioc: String)
        }

        class Images(val format16x9: Format16x9) {
            /**
             * Keys such as "320x180" are not valid Kotlin identifiers, so SerializedName binds
             * them to underscore-prefixed properties.
             */
            class Format16x9(
                    @SerializedName("320x180") val _320x180: String?,
                    @SerializedName("160x90") val _160x90: String?
            )
        }

        data class Winner(val id: Int, val firstName: String, val middleName: String, val lastName: String)

        data class Status(val id: Int, val name: String) {
            // Unknown status names fall back to Pre
            fun type() = when (name) {
                "Live Event" -> Type.Live
                "Pre Event" -> Type.Pre
                "Post Event" -> Type.Post
                "Postponed Event" -> Type.Postponed
                "Cancelled Event" -> Type.Cancelled
                else -> Type.Pre
            }

            enum class Type {
                Live,
                Pre,
                Post,
                Postponed,
                Cancelled
            }
        }
    }

    data class SeasonImages(
            val format16x9: String?,
            val format16x9special: String?,
            val timekeeperLogo: String?,
            val timekeeperLogoDark: String?)

}
