package ag.sportradar.avvplayer.player.controls.progress

/**
 * Receives the UI values whenever the media progress or the scrub position changes.
 */
interface MediaProgressUiUpdateListener {
    /**
     * Called after every progress or scrub update. The instance is replaced on the next progress
     * change.
     */
    fun onMediaProgressUiUpdate(values: MediaProgressUIValues)
}
