package ag.sportradar.avvplayer.player.tracks.captions

import ag.sportradar.avvplayer.player.skin.Skin
import ag.sportradar.avvplayer.player.ui.OverlayDelegate
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.text.TextOutput

/**
 * [SubtitleOverlayDelegate] describes a custom [OverlayDelegate] for showing subtitles in the
 * [AVVPlayerView].
 */
interface SubtitleOverlayDelegate : OverlayDelegate, TextOutput  {


    /**
     * This function is called whenever the provided OverlayDelegate is added to the
     * view.
     *
     * You must return a valid Android View which can later be interacted with
     */
    fun onCreateView(context: Context, parent: ViewGroup, skin: Skin) : View

}
