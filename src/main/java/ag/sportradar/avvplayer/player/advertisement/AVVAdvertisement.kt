/*
 * Immutable ad description created only through Builder, which requires id and url and defaults
 * time to 0 and loop to false.
 */
package ag.sportradar.avvplayer.player.advertisement

class AVVAdvertisement private constructor(
  val id: String,
  val time: Int,
  val loop: Boolean,
  val url: String
) {

  class Builder(
    val id: String,
    val url: String
  ) {
    private var loop = false
    private var time = 0

    fun loop(loop: Boolean): Builder {
      this.loop = loop
      return this
    }

    fun time(time: Int): Builder {
      this.time = time
      return this
    }

    fun build(): AVVAdvertisement {
      return AVVAdvertisement(id, time, loop, url)
    }
  }
}
