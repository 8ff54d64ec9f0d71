/*
 * Builds the TV layout of the player controls and maps remote-control keys to playback and
 * visibility actions. onCreateControls inflates the layout and hands each view to the
 * AVVPlayerControlBinding together with its drawables and the config skin. It then creates the
 * visibility manager and keeps it in a field, and onKeyDown uses that field to show, hide or
 * toggle the controls. Keys pressed before onCreateControls still seek, play or pause, but change
 * no visibility because the field is still null. Every visibility change the manager reports is
 * copied into controlBinding.controlsVisible.
 */
package ag.sportradar.avvplayer.player.controls

import ag.sportradar.avvplayer.R
import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.player.mediasession.MediaControllable
import ag.sportradar.avvplayer.player.modes.AVVModeControllable
import ag.sportradar.avvplayer.player.ui.view.AVVTimebar

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

class TvControls : AVVControlOverlayDelegate {

    /**
     * Null until onCreateControls runs and replaced on each later call, so key handling always
     * acts on the controls built last.
     */
    var avvPlayerControlVisibilityV2: AVVPlayerControlVisibilityV2? = null

    override fun onCreateControls(parent: ViewGroup,
                                  controlBinding: AVVPlayerControlBinding,
                                  mediaControllable: MediaControllable,
                                  modeControllable: AVVModeControllable,
                                  config: AVVConfig): View {
        // Inflated with attachToRoot false, so the view is returned unattached and the caller adds
        // it to parent.
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.tv_videoplayer_controls, parent, false)

        val playPauseButton = view.findViewById<ImageView>(R.id.playPauseButton)
        // The binding gets both the play and pause drawables so it can switch the icon itself as
        // playback state changes.
        controlBinding.bindPlayPauseButton(playPauseButton, R.drawable.ic_avv_play, R.drawable.ic_avv_pause, config.skin)

        val liveIndicatorImageView = view.findViewById<ImageView>(R.id.liveindicator)
        controlBinding.bindLiveIndicatorView(liveIndicatorImageView, R.drawable.ic_avv_live_indicator, config.skin)


        val enterFullScreenButton: ImageView = view.findViewById(R.id.fullscreenButton)
        controlBinding.bindFullscreenButton(enterFullScreenButton, R.drawable.ic_avv_fullscreen_enter, R.drawable.ic_avv_fullscreen_exit)

        val promotionButton = view.findViewById<TextView>(R.id.promoButton)
        controlBinding.bindPromotionButton(promotionButton, config.skin)

        val timeBar = view.findViewById<AVVTimebar>(R.id.timeBar)
        controlBinding.bindTimeBar(timeBar, config.skin)

        val durationTextView = view.findViewById<TextView>(R.id.duration)
        controlBinding.bindDurationView(durationTextView,config.skin)

        val positionTextView = view.findViewById<TextView>(R.id.position)
        controlBinding.bindPositionView(positionTextView, config.skin)


        // remember visibility manager
        this.avvPlayerControlVisibilityV2 = AVVPlayerControlVisibilityV2(view as ViewGroup, view.
                findViewById<ConstraintLayout>(R.id.controlViewContainer),500, config.timeSkip.controlBarHideDelayMs)
        // Keeps the binding's controlsVisible flag in step with the manager, whichever key or
        // internal change altered the visibility.
        this.avvPlayerControlVisibilityV2?.visibilityChangeListener = object : AVVPlayerControlVisibilityV2.ControlVisibilityListener {
            override fun onVisibilityChanged(visible: Boolean) {
                controlBinding.controlsVisible = visible
            }

        }

        return view
    }

    /**
     * Key codes other than the four below are ignored. A null config or timeSkip falls back to 10
     * seconds, and multiplying by 1000L keeps the product a Long, e.g. 10 seconds becomes 10000
     * ms.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?, mediaControllable: MediaControllable, config: AVVConfig?) {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Each seek also shows the controls, passing false here, while a pause passes
                // true.
                avvPlayerControlVisibilityV2?.show(false)
                mediaControllable.rewind((config?.timeSkip?.seekButtonSeconds ?: 10)*1000L)
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                avvPlayerControlVisibilityV2?.show(false)
                mediaControllable.fastForward((config?.timeSkip?.seekButtonSeconds ?: 10)*1000L)
            }
            KeyEvent.KEYCODE_DPAD_CENTER -> {
                // The center key only changes control visibility and never touches playback.
                avvPlayerControlVisibilityV2?.toggle()
            }
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                // Branches on the current playing state: pausing shows the controls, resuming
                // playback hides them.
                if (mediaControllable.isPlaying) {
                    mediaControllable.pause()
                    avvPlayerControlVisibilityV2?.show(true)
                } else {
                    mediaControllable.play()
                    avvPlayerControlVisibilityV2?.hide()
                }
            }
        }
    }
}
