/*
 * Models a video with nullable nested parts; accessLevel and videoStatus map raw payment and
 * status ids to enums, and Image builds sized URLs from a caller-supplied base URL.
 */
package cyvovio.wrc.io.pojo

import java.util.Locale

import org.joda.time.DateTime

data class Video(
    val id: Int,
    val startTime: DateTime?,
    val editorial: Editorial?,
    val status: Status?,
    val payment: Payment?,
    val distributionType: DistributionType?
) {
    /**
     * A null payment or any id other than 1–3 gives Unknown, whose id is -1.
     */
    fun accessLevel() = when (payment?.id) {
        1 -> AccessAuthorization.Free
        2 -> AccessAuthorization.Registration
        3 -> AccessAuthorization.Pay
        else -> AccessAuthorization.Unknown
    }

    /**
     * A null status or any id outside 1–3 gives Error, whose id is 5, so the result's id need not
     * equal status.id.
     */
    fun videoStatus() = when (status?.id) {
        1 -> VideoStatus.Created
        2 -> VideoStatus.Announced
        3 -> VideoStatus.Live
        else -> VideoStatus.Error
    }

    data class Status(val id: Int, val name: String)
    data class Payment(val id: Int, val name: String)
    data class DistributionType(val id: Int, val name: String)
    data class EventCategory(val id: Int, val name: String)
    data class Editorial(val image: Image?, val translations: Text<Translation>)
    data class Image(val path: String, val manipulations: List<String>) {
        /**
         * Each URL joins baseUrl, a size segment and path with slashes: baseUrl "b" and path
         * "p.jpg" give "b/image/400/225/p.jpg".
         */
        fun small(baseUrl: String) = "$baseUrl/image/400/225/$path"
        fun middle(baseUrl: String) = "$baseUrl/image/800/450/$path"
        fun large(baseUrl: String) = "$baseUrl/image/1920/1080/$path"
        fun thumbnail(baseUrl: String) = "$baseUrl/image/400/225/$path"
        fun original(baseUrl: String) = "$baseUrl/image/original/$path"
    }

    data class Translation(val title: String, val description: String)

    /**
     * With no entries get() returns null, and the fallback entry follows HashMap iteration order.
     */
    class Text<T> : HashMap<String, T>() {
        // Entry for the device language, otherwise the first available one
        fun get() = get(Locale.getDefault().language)
                ?: values.firstOrNull()
    }

    enum class AccessAuthorization(val id: Int) {
        Free(1), Registration(2), Pay(3), Unknown(-1)
    }

    enum class VideoStatus(val id: Int) {
        Created(1), Announced(2), Live(3), Error(5)
    }
}
