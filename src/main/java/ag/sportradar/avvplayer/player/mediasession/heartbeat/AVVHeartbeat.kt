/*
 * Holds the heartbeat settings of a media session: whether it is enabled, the validation,
 * initialize and cancel requests, an optional ticket and the interval between validations.
 * Instances come only from Builder, which picks one of two private constructors by flow type. Each
 * of these delegates to the primary constructor, whose init block stores the shared values. Both
 * Builder and setTime turn a time plus an optional random spread into milliseconds through the
 * companion helper.
 */
package ag.sportradar.avvplayer.player.mediasession.heartbeat

import ag.sportradar.avvplayer.config.AVVConfigItem
import ag.sportradar.avvplayer.task.http.AVVRequestDef
import ag.sportradar.avvplayer.util.nextLongInRange
import java.util.Random
import java.util.concurrent.TimeUnit

class AVVHeartbeat private constructor(
    enabled: Boolean,
    validationRequest: AVVRequestDef,
    validationIntervalMs: Long,
    cancelRequest: AVVRequestDef?
) : AVVConfigItem<AVVHeartbeat> {
    var enabled: Boolean = false
    /**
     * Besides direct assignment, type follows whichever of initializeRequest or ticket was last
     * assigned through its setter; assigning one leaves the other unchanged.
     */
    var type = HeartbeatType.DEFAULT
    var validationRequest: AVVRequestDef = AVVRequestDef()
    var cancelRequest: AVVRequestDef? = null

    /**
     * Kept in milliseconds; from outside it changes only through setTime, which converts the unit
     * and may add a random offset.
     */
    var validationIntervalMs: Long = 60_000L
        private set

    // Setting an initialize request switches the heartbeat to the DEFAULT flow
    var initializeRequest: AVVRequestDef? = null
        set(value) {
            field = value
            type = HeartbeatType.DEFAULT
        }

    // Setting a ticket switches the heartbeat to the VALIDATE_ONLY flow
    var ticket: String? = null
        set(value) {
            field = value
            type = HeartbeatType.VALIDATE_ONLY
        }

    /**
     * Kotlin runs the primary constructor, with its property initializers and init block, before
     * this body, so the values set here replace the defaults.
     */
    private constructor(
        enabled: Boolean,
        validationRequest: AVVRequestDef,
        initializeRequest: AVVRequestDef,
        validationIntervalMs: Long,
        cancelRequest: AVVRequestDef?
    ) : this(enabled, validationRequest, validationIntervalMs, cancelRequest) {
        this.type = HeartbeatType.DEFAULT
        this.initializeRequest = initializeRequest
    }

    private constructor(
        enabled: Boolean,
        validationRequest: AVVRequestDef,
        ticket: String,
        validationIntervalMs: Long,
        cancelRequest: AVVRequestDef?
    ) : this(enabled, validationRequest, validationIntervalMs, cancelRequest) {
        // The ticket setter assigns VALIDATE_ONLY again; initializeRequest keeps its initializer
        // value null, because property initializers bypass custom setters.
        this.type = HeartbeatType.VALIDATE_ONLY
        this.ticket = ticket
    }

    /**
     * Runs after the property initializers above it, so these constructor values override the
     * defaults.
     */
    init {
        this.enabled = enabled
        this.validationRequest = validationRequest
        this.validationIntervalMs = validationIntervalMs
        this.cancelRequest = cancelRequest
    }

    /**
     * Treats time as seconds with no random spread, so setTime(90) stores 90000.
     */
    fun setTime(time: Long) {
        setTime(time, TimeUnit.SECONDS)
    }

    fun setTime(time: Long, timeUnit: TimeUnit) {
        setTime(time, 0, timeUnit)
    }

    /**
     * randomizeRange uses the same unit as time; zero or a negative range adds no offset.
     */
    fun setTime(time: Long, randomizeRange: Int, timeUnit: TimeUnit) {
        validationIntervalMs = calculateRandomizedHeartbeatIntervalMs(time, randomizeRange, timeUnit)
    }

    /**
     * Later calls override earlier ones; initializePath and ticket exclude each other, each
     * clearing the other's value and setting the flow type.
     */
    class Builder {
        private var enabled = false
        private var type = HeartbeatType.DEFAULT
        private var validationRequest: AVVRequestDef = AVVRequestDef()
        private var cancelRequest: AVVRequestDef? = null
        private var ticket: String? = null
        /**
         * Non-null by default, so build() in the DEFAULT flow passes its !! even when
         * initializePath was never called.
         */
        private var initializeRequest: AVVRequestDef? = AVVRequestDef()
        private var validationIntervalMs = 60_000L
        fun validationPath(validationUrl: String): Builder {
            validationRequest = AVVRequestDef(validationUrl)
            return this
        }

        fun cancelPath(cancelUrl: String): Builder {
            cancelRequest = AVVRequestDef(cancelUrl)
            return this
        }

        fun initializePath(initializeUrl: String): Builder {
            type = HeartbeatType.DEFAULT
            initializeRequest = AVVRequestDef(initializeUrl)
            ticket = null
            return this
        }

        fun ticket(ticket: String): Builder {
            type = HeartbeatType.VALIDATE_ONLY
            this.ticket = ticket
            initializeRequest = null
            return this
        }

        fun enabled(enabled: Boolean): Builder {
            this.enabled = enabled
            return this
        }

        fun time(time: Long): Builder {
            return time(time, TimeUnit.SECONDS)
        }

        fun time(time: Long, timeUnit: TimeUnit): Builder {
            return time(time, 0, timeUnit)
        }

        fun time(time: Long, randomizeRange: Int, timeUnit: TimeUnit): Builder {
            validationIntervalMs = calculateRandomizedHeartbeatIntervalMs(time, randomizeRange, timeUnit)
            return this
        }

        /**
         * Each !! holds: only ticket() reaches VALIDATE_ONLY and it stores a ticket, while every
         * path to DEFAULT leaves initializeRequest non-null.
         */
        fun build(): AVVHeartbeat {
            return if (type == HeartbeatType.DEFAULT)
                AVVHeartbeat(
                    this.enabled,
                    validationRequest,
                    initializeRequest!!,
                    validationIntervalMs,
                    cancelRequest,
                )
            else
                AVVHeartbeat(
                    this.enabled,
                    validationRequest,
                    ticket!!,
                    validationIntervalMs,
                    cancelRequest
                )
        }
    }

    companion object {
        // Base interval in ms plus a random offset of up to randomizeRange (in timeUnit)
        private fun calculateRandomizedHeartbeatIntervalMs(
            time: Long,
            randomizeRange: Int,
            timeUnit: TimeUnit
        ): Long {
            // TimeUnit.convert saturates at Long.MAX_VALUE rather than overflowing for very large
            // inputs.
            val validationIntervalMs = TimeUnit.MILLISECONDS.convert(time, timeUnit)
            var randomMs = 0L
            if (randomizeRange > 0) {
                randomMs = TimeUnit.MILLISECONDS.convert(randomizeRange.toLong(), timeUnit)
                randomMs = Random().nextLongInRange(0, randomMs)
            }
            // With time 300, randomizeRange 30 and SECONDS, the base is 300000 and the offset
            // comes from nextLongInRange(0, 30000), so the interval lands between about 300000 and
            // 330000 ms.
            return validationIntervalMs + randomMs
        }
    }
}
