/*
 * Shows a list of view models in a RecyclerView, each model's layout resource serving as its view
 * type, so onCreateViewHolder inflates that layout directly. Binding hands the row view to its
 * model, and models are unbound on detach or list replacement.
 */
package cyvovio.wrc.ui.videos.v2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cyvovio.wrc.ui.videos.v2.model.VideosV2BaseViewModel

class VideosV2Adapter : RecyclerView.Adapter<VideosV2ViewHolder>() {
    var viewModels: List<VideosV2BaseViewModel> = listOf()
        set(value) {
            // Unbind outgoing models before the swap so none stays attached to a reused view.
            field.forEach { it.unbind() }
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideosV2ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return VideosV2ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return viewModels.size
    }

    override fun getItemViewType(position: Int): Int {
        return viewModels[position].layoutRes
    }

    override fun onBindViewHolder(holder: VideosV2ViewHolder, position: Int) {
        val viewModel = viewModels[position]
        viewModel.bind(holder.itemView)
    }

    override fun onViewDetachedFromWindow(holder: VideosV2ViewHolder) {
        // adapterPosition is negative once the item is gone or data changed, so there is no model
        // to unbind.
        if (holder.adapterPosition >= 0) {
            viewModels[holder.adapterPosition].unbind()
        }
        super.onViewDetachedFromWindow(holder)
    }
}
