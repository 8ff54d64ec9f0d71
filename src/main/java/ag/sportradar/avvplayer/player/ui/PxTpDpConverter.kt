package ag.sportradar.avvplayer.player.ui

import android.content.res.Resources

class PxTpDpConverter {

    companion object {
        /**
         * View values are in pixel, we need them in DP.
         */
        fun convert(px: Int): Int {
            val density = Resources.getSystem().displayMetrics.density
            // Truncates: 5 px at density 2.0 gives 2 dp, not 3.
            return (px / density).toInt()
        }
    }

}
