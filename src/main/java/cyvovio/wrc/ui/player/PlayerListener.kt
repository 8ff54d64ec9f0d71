/*
 * Declares the callbacks a player host supplies. PlayerControls reports button clicks, play/pause
 * and control visibility through it, and the other members let callers query picture-in-picture
 * and minimized state and create the player view.
 */
package cyvovio.wrc.ui.player

import ag.sportradar.avvplayer.config.AVVConfig

import android.widget.FrameLayout

import cyvovio.wrc.io.pojo.Epg

interface PlayerListener {

    /**
     * PlayerControls passes its stored fullscreen flag as it was before the click.
     */
    fun fullScreenButtonClicked(isFullScreen: Boolean)

    fun closeFullscreenVideo()

    fun closeMinimizedVideoPlayerIfISOpen()

    fun isFullscreenWebViewOpen(): Boolean

    fun expandFakePipClicked()

    fun openRealPip()

    fun onFakePIPButtonClick()

    fun onPlayOrPauseClicked(onPlayClicked: Boolean)

    fun unregisterScreenReceiver()

    fun isSupportingPip(): Boolean

    fun isInPIPMode(): Boolean

    fun isMinimizedVideoVisible(): Boolean

    /**
     * This receives every show or hide from the controls' auto-hide controller.
     */
    fun areControlsShowed(yes: Boolean)

    fun getPlayerViewCallback(): PlayerView?

    fun createPlayerViewAndAddToView(
        playerContainer: FrameLayout?,
        id: Int?,
        asset: Epg.Asset?,
        fromLive: Boolean,
        isFullScreen: Boolean,
        playerListener: PlayerListener,
        startMinimized: Boolean,
        state: PlayerUiState,
        isWrcPlusVideo: Boolean
    )

    fun onVideoConfigLoaded(config: AVVConfig)
}
