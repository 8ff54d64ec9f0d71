/*
 * Callback interface through which an implementer receives cast media progress snapshots.
 */
package ag.sportradar.avvplayer.player.chromecast.connection

interface AVVCastMediaProgressListener {
    fun onCastMediaProgressUpdate(progress: AVVCastMediaProgress)
}
