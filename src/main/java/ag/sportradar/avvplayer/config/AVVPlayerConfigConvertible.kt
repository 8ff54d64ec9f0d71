/*
 * Common source of a player config, delivered as an RxJava Single.
 */
package ag.sportradar.avvplayer.config

import io.reactivex.Single
import java.io.Serializable

interface AVVPlayerConfigConvertible : Serializable {

    fun asPlayerConfig(): Single<AVVConfig>
}
