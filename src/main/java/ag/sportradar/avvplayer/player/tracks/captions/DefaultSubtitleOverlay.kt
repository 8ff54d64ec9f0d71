/*
 * Default subtitle overlay: onCreateView inflates the subtitles layout, keeps its SubtitleView and
 * styles it with the skin's label color, and onCues then hands each cue list to that view. Until
 * onCreateView has set the view, incoming cues are dropped.
 */
package ag.sportradar.avvplayer.player.tracks.captions

import ag.sportradar.avvplayer.R
import ag.sportradar.avvplayer.player.skin.AVVColor
import ag.sportradar.avvplayer.player.skin.Skin
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.ui.CaptionStyleCompat
import com.google.android.exoplayer2.ui.SubtitleView

class DefaultSubtitleOverlay : SubtitleOverlayDelegate {

    var subtitleView : SubtitleView? = null;

    override fun onCreateView(context: Context, parent: ViewGroup, skin: Skin): View {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.avv_videoplayer_subtitles, parent, false)

        subtitleView = view.findViewById(R.id.subtitleView)
        subtitleView?.apply{
           setStyle(getOutlineStyle(skin.colors.label.graphicalColor))
        }

        return view
    }

    /**
     * Outlined text on a transparent background and window, with the outline in black at half
     * opacity; the last argument sets no custom typeface.
     */
    private fun getOutlineStyle(textColor: Int) : CaptionStyleCompat {
        return CaptionStyleCompat(
            textColor,
            Color.TRANSPARENT,
            Color.TRANSPARENT,
            CaptionStyleCompat.EDGE_TYPE_OUTLINE,
            AVVColor("rgba(0, 0, 0, 0.5)").graphicalColor,
            null);

    }

    override fun onCues(cues: MutableList<Cue>) {
        subtitleView?.onCues(cues)
    }
}
