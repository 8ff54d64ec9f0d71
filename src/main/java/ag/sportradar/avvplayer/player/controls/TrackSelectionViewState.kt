/*
 * Renders a list of tracks as clickable text items in a LinearLayout, with an optional title view
 * shown and hidden along with it. onUpdateTracks rebuilds the items from the list the callback
 * picks out of AVVTracks and tags each item with its track. onClick reads that tag back and
 * reports the chosen track to the callback.
 */
package ag.sportradar.avvplayer.player.controls

import ag.sportradar.avvplayer.R
import ag.sportradar.avvplayer.player.skin.Skin
import ag.sportradar.avvplayer.player.tracks.AVVTrack
import ag.sportradar.avvplayer.player.tracks.AVVTracks

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

internal class TrackSelectionViewState(
    override val view: LinearLayout,
    override val itemViewRes: Int,
    private val titleView: View?,
    private val callback: AVVPlayerControlBinding.AVVTrackSelectionCallback,
    private val binding: AVVPlayerControlBinding,
    private val skin: Skin?
) : AVVPlayerControlBinding.TrackSelectionState<LinearLayout> {


    override fun onStateEnabled() {
        view.visibility = View.VISIBLE
        titleView?.visibility = View.VISIBLE
    }

    override fun onStateDisabled() {
        view.visibility = View.GONE
        titleView?.visibility = View.GONE
    }

    /**
     * A null view, or a view without an AVVTrack tag, is ignored.
     */
    override fun onClick(v: View?) {
        val track = v?.tag as? AVVTrack
        track?.let { callback.onTrackSelected(it) }
    }

    override fun onUpdateTracks(tracks: AVVTracks) {
        // Old items are dropped before new ones are inflated, so each update fully replaces the
        // list. An empty track list leaves the layout empty.
        view.removeAllViews()
        for (track in callback.getTrackList(tracks)) {
            val itemView: TextView = LayoutInflater.from(binding.context)
                .inflate(itemViewRes, this.view, false) as TextView
            // Selected tracks use the label color, all others are grey
            skin?.colors?.let {
                // Without a skin or skin colors, no color is set and the item keeps the text color
                // from its layout.
                val color = if (!track.isSelected) {
                    ContextCompat.getColor(binding.context, R.color.avv_grey)
                } else {
                    it.label.graphicalColor
                }
                itemView.setTextColor(color)
            }
            itemView.setOnClickListener(this)
            itemView.text = track.name
            itemView.tag = track
            this.view.addView(itemView)
        }
    }
}
