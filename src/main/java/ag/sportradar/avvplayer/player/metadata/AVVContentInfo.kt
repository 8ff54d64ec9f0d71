/*
 * Holds descriptive metadata about a sports item as fifteen mutable strings, built only through
 * the nested Builder because the constructor is private. Each Builder setter stores one value and
 * returns the same builder through apply, so calls chain in any order before build.
 */
package ag.sportradar.avvplayer.player.metadata

import ag.sportradar.avvplayer.config.AVVConfigItem

class AVVContentInfo private constructor(
        var sports: String,
        var organization: String,
        var league: String,
        var competition: String,
        var season: String,
        var pool: String,
        var round: String,
        var court: String,
        var gender: String,
        var stage: String,
        var division: String,
        var mediaType: String,
        var commentator: String,
        var teamA: String,
        var teamB: String
) : AVVConfigItem<AVVContentInfo> {

    // region Builder
    class Builder {
        /**
         * Every builder field starts empty, so any property never set comes out as an empty
         * string, never null.
         */
        private var sports: String = ""
        /**
         * The builder spells this organisation, and build passes it into the constructor's
         * organization property.
         */
        private var organisation: String = ""
        private var league: String = ""
        private var competition: String = ""
        private var season: String = ""
        private var pool: String = ""
        private var round: String = ""
        private var court: String = ""
        private var gender: String = ""
        private var stage: String = ""
        private var division: String = ""
        private var mediaType: String = ""
        private var commentator: String = ""
        private var teamA: String = ""
        private var teamB: String = ""

        fun sports(value: String) = apply { sports = value }
        fun organisation(value: String) = apply { organisation = value }
        fun league(value: String) = apply { league = value }
        fun competition(value: String) = apply { competition = value }
        fun season(value: String) = apply { season = value }
        fun pool(value: String) = apply { pool = value }
        fun round(value: String) = apply { round = value }
        fun court(value: String) = apply { court = value }
        fun gender(value: String) = apply { gender = value }
        fun stage(value: String) = apply { stage = value }
        fun division(value: String) = apply { division = value }
        fun mediaType(value: String) = apply { mediaType = value }
        fun commentator(value: String) = apply { commentator = value }
        fun teamB(value: String) = apply { teamB = value }
        fun teamA(value: String) = apply { teamA = value }
        /**
         * Arguments go by position and all are String, so this order must match the constructor
         * exactly, or values would land silently in the wrong properties. Each call makes a new
         * instance from the builder's current values, so one builder can produce several.
         */
        fun build() = AVVContentInfo(sports, organisation, league, competition, season, pool,
                round, court, gender, stage, division, mediaType, commentator, teamA, teamB)
    }
    // endregion
}
