/*
 * Plain RecyclerView holder that only wraps the given item view.
 */
package cyvovio.wrc.ui.videos.v2

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class VideosV2ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
