/*
 * Builds the video player for one event or live asset inside an inflated layout, choosing the live
 * or non-live path once at construction. Both paths zip a player token with a player-settings URL
 * built from the app config. On the main thread they then create the player and adapt its config
 * with the token, relive status, optional heartbeat and slider colour. Lifecycle callbacks use the
 * listener's state to pause, resume or hand off to picture-in-picture. The shared
 * CompositeDisposable holds the pending setup, so clearing it on pause or destroy drops a setup
 * that has not yet finished.
 */
package cyvovio.wrc.ui.player

import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.config.AVVConfigAdaptationCallback
import ag.sportradar.avvplayer.config.AVVConfigUrl
import ag.sportradar.avvplayer.player.AVVPlayer
import ag.sportradar.avvplayer.player.AVVPlayerBuilder
import ag.sportradar.avvplayer.player.mediasession.heartbeat.AVVHeartbeat
import ag.sportradar.avvplayer.player.metadata.StreamStatus
import ag.sportradar.avvplayer.player.skin.AVVColor
import ag.sportradar.avvplayer.player.states.AVVPlayerState
import ag.sportradar.avvplayer.player.states.AVVStateObserver
import ag.sportradar.avvplayer.player.states.StateError
import ag.sportradar.avvplayer.player.tracks.AVVTrackObserver
import ag.sportradar.avvplayer.player.tracks.AVVTracks
import ag.sportradar.avvplayer.task.http.AVVPostRequestData

import android.content.Context
import android.os.PowerManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.sdk.inplayer.configuration.InPlayer

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import cyvovio.wrc.R
import cyvovio.wrc.app
import cyvovio.wrc.io.pojo.Epg
import cyvovio.wrc.ui.chromecast.RemoteDeviceInfoOverlay
import cyvovio.wrc.ui.chromecast.VideoConfigToCastMetaDataMapping

import org.json.JSONObject

class PlayerView(context: Context,
                 eventId:Int?,
                 liveAsset:Epg.Asset?,
                 val fromLive: Boolean,
                 private var playerListener: PlayerListener,
                 startMinimized: Boolean,
                 isWrcPlusVideo: Boolean) : FrameLayout(context), LifecycleObserver {


    /**
     * Null until setupVideo runs; every use goes through ?. so calls made before setup do nothing.
     */
    private var player: AVVPlayer? = null

    /**
     * Holds the token and settings subscription; cleared before each setup, on pause and on
     * destroy.
     */
    private val cd = CompositeDisposable()

    /**
     * Declared above the init block, so it is already built when init reaches createPlayer and
     * passes it as the control overlay.
     */
    val playerControls = PlayerControls(playerListener, startMinimized)

    init {
        LayoutInflater
            .from(context)
            .inflate(R.layout.player_view_layout, this, true)


        // The live path needs both fromLive and a non-null asset; otherwise eventId is forced with
        // !!, which throws NullPointerException if it is null.
        if (fromLive && liveAsset != null){
            setupLiveVideo(liveAsset, isWrcPlusVideo)
        }else
            setupNonLiveVideo(eventId!!, isWrcPlusVideo)

    }




    /**
     * Renders into the layout's playerContainer, using playerControls as overlay plus the cast
     * metadata mapping and remote device overlay.
     */
    private fun createPlayer(isLivestreamPostEvent: Boolean): AVVPlayer? {
        return AVVPlayerBuilder(context)
            .setPlayerContainer(findViewById<FrameLayout>(R.id.playerContainer))
            .setControlOverlay(playerControls)
            .setConfigToCastMetaDataMapping(VideoConfigToCastMetaDataMapping())
            .setRemoteDeviceInfoOverlay(RemoteDeviceInfoOverlay())
            .build()

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onActivityResume() {
        // Resumes unless a fullscreen web view is open; even then it resumes when the minimized
        // video is visible.
        if(!playerListener.isFullscreenWebViewOpen() || playerListener.isMinimizedVideoVisible()){
            player?.onActivityResume()
        }
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onActivityPause() {
        // Asks the listener to enter picture-in-picture only if not already in it and the screen
        // is interactive.
        if(!playerListener.isInPIPMode() && isScreenOn()){
            playerListener.openRealPip()
        }

        // With PiP supported and the screen on, the player is not paused, so playback continues in
        // the PiP window.
        if (!playerListener.isSupportingPip() || !isScreenOn()) {
            player?.onActivityPause()
        }
        // Disposes a setup still waiting on token or settings, so no player is built from it.
        cd.clear()
    }


    private fun setupNonLiveVideo(videoId: Int, isWrcPlusVideo: Boolean) {

        // Drops any earlier pending setup and destroys the current player before a new one is
        // created.
        cd.clear()

        player?.destroy()

        val playerTokenSingle = PlayerToken(context,videoId).get()
        val playerSettingsSingle = context.app.configManager.config().map {
            // The third argument ignores case; with id 42, a template containing ###videoid###
            // becomes ".../42/player-setting?autoplay=true&...".
            var connectUrl = it.url("video_config").replace("###videoid###", videoId.toString(), true)
            connectUrl = "$connectUrl/player-setting?autoplay=true&enableSeekForward=true&enableSeekBehind=true"
            val accountInfo = InPlayer.Account.getAccountInfo()
            // userId is appended only when InPlayer reports account info.
            if (accountInfo != null) {
                "$connectUrl&userId=${accountInfo.id}"
            } else
                connectUrl
        }
        // Emits once both sources succeed; if either fails, the subscriber gets a null pair and an
        // error.
        val combineSingle = Single.zip(playerTokenSingle, playerSettingsSingle,
            BiFunction{p1:String, p2:String -> Pair(p1, p2)})
        // On error the pair is null, so nothing is set up and the view stays without a player.
        cd.add(combineSingle.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe{pair, error ->
            if (pair != null) {
                setupVideo(AVVConfigUrl(pair.second), pair.first, false, isWrcPlusVideo)
            }
        })
    }

    private fun setupLiveVideo(liveAsset: Epg.Asset, isWrcPlusVideo: Boolean) {
        cd.clear()

        player?.destroy()
        val playerTokenSingle = PlayerToken(context, liveAsset.content.id).get()
        // For a finished live event the URL requests the startUnix..endUnix window as archive, and
        // setupVideo later marks the stream RELIVE.
        val streamStatusPost = liveAsset.status() == Epg.AssetStatus.Post
        val playerSettingsSingle = context!!.app.configManager.config().map {
            var connectUrl = it.url("video_config").replace("###videoid###", liveAsset.content.id.toString(), true)
            connectUrl = "$connectUrl/player-setting?autoplay=true&enableSeekForward=true&enableSeekBehind=true"
            if(streamStatusPost) {
                connectUrl = "$connectUrl&startTime=${liveAsset.startUnix}&endTime=${liveAsset.endUnix}&archive=1"
            }
            val accountInfo = InPlayer.Account.getAccountInfo()
            if (accountInfo != null) {
                "$connectUrl&userId=${accountInfo.id}"
            } else
                connectUrl
        }
        val combineSingle = Single.zip(playerTokenSingle, playerSettingsSingle,
            BiFunction{p1:String, p2:String -> Pair(p1, p2)})
        cd.add(combineSingle.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe{pair, error ->
            if (pair != null) {
                setupVideo(AVVConfigUrl(pair.second), pair.first, streamStatusPost, isWrcPlusVideo)
            }
        })
    }

    /**
     * Creates the player, then adapts the loaded config before the player uses it. State and track
     * observers are attached afterwards.
     */
    private fun setupVideo(config: AVVConfigUrl, authorization: String?, isLivestreamPostEvent: Boolean, isWrcPlusVideo: Boolean) {
        player = createPlayer(isLivestreamPostEvent)
        player?.setup(config, object : AVVConfigAdaptationCallback() {
            override fun adaptConfig(config: AVVConfig) {
                if (isLivestreamPostEvent) {
                    config.streamMetaData.status = StreamStatus.RELIVE
                }
                // The token is sent as POST data under "authorization"; a null token gives empty
                // request data.
                config.streamUrlProviderInfo.requestData = authorization?.let { AVVPostRequestData(mutableMapOf("authorization" to it))} ?: AVVPostRequestData()


                // If credentialsRequest is null, the safe call skips this assignment.
                config.casting.chromecast.credentialsRequest?.requestData =
                    authorization?.let {
                        AVVPostRequestData(mutableMapOf("authorization" to it))
                    } ?: AVVPostRequestData()

                config.quality.enabled = false

                // Only WRC+ videos get the token-validation heartbeat.
                if (isWrcPlusVideo) {
                    config.heartbeat = createHeartbeat()
                }

                // getColor returns an ARGB int; for an opaque colour toHexString yields eight
                // lowercase digits, so the slider gets "#ff" followed by the RGB digits.
                config.skin.colors.slider = AVVColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.wrc_orange)))

                // The listener receives the config only after all adjustments and the superclass
                // step.
                super.adaptConfig(config)
                playerListener.onVideoConfigLoaded(config)
            }
        })


        player?.addStateObserver(object  : AVVStateObserver{
            override fun onStateChanged(state: AVVPlayerState) {
                Log.v("XXXXX", state.message())
                // Error codes 500/501 trigger a user state refresh
                if (state is StateError) {
                    // The empty string is only a signal; the refresh itself is left to subscribers
                    // of userStateChange.
                    if (state.error.internalErrorCode==500 || state.error.internalErrorCode==501) {
                        context.app.userStateChange.onNext("")
                    }
                }
            }
        })


        player?.addTrackObserver(object :AVVTrackObserver {
            override fun onTracksChanged(tracks: AVVTracks) {
                Log.v("XXXXX", tracks.toString())
            }
        })
    }


    /**
     * Uses the current InPlayer access token as ticket with an interval value of 30. The
     * validation request is given an empty header map and an empty JSON body.
     */
    fun createHeartbeat(): AVVHeartbeat {
        val heartbeat = AVVHeartbeat.Builder().enabled(true).ticket(InPlayer.Account.getCredentials().accessToken).time(30L).validationPath("https://api.app.example/iam/app-user/validate-token").build()
        heartbeat.validationRequest.requestData = AVVPostRequestData(mutableMapOf(), JSONObject())

        return heartbeat
    }

    /**
     * Bypasses the PiP and screen checks in onActivityPause.
     */
    fun pauseVideo(){
        player?.onActivityPause()
    }

    fun resumeVideo(){
        player?.onActivityResume()
    }

    /**
     * Also unregisters the listener's screen receiver and disposes any pending setup.
     */
    fun destroyVideo(){
        player?.destroy()
        playerListener.unregisterScreenReceiver()
        cd.clear()
    }

    /**
     * isInteractive is false when the device is asleep, which keeps PiP from opening and lets the
     * player pause.
     */
    private fun isScreenOn(): Boolean {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isInteractive
    }

    fun showControlLayout(show: Boolean) {
        // Has no effect until a player exists.
        player?.controlLayers()?.setPlayerControlVisibility(if (show) View.VISIBLE else View.GONE)
    }

}
