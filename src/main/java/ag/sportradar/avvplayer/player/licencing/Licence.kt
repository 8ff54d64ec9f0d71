package ag.sportradar.avvplayer.player.licencing

/** The outcome of a licence check, as [LicencePrefs] keeps it for the player. */
internal data class Licence(val valid: Boolean, val message: String, val checkedAtMillis: Long)
