/*
 * Supplies sponsor images to a RecyclerView, creating a HomeSponsorsViewHolder per row and binding
 * it to the image at that row's position.
 */
package cyvovio.wrc.ui.home.sponsors

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cyvovio.wrc.io.pojo.Sponsors

class HomeSponsorsAdapter : RecyclerView.Adapter<HomeSponsorsViewHolder>() {

    var images: List<Sponsors.ItemFeed.ImageList> = listOf()
        set(value) {
            field = value
            // Replacing the list rebinds every row, because no difference between the old and new
            // lists is computed.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeSponsorsViewHolder = HomeSponsorsViewHolder(parent)

    override fun getItemCount(): Int = images.size

    override fun onBindViewHolder(holder: HomeSponsorsViewHolder, position: Int) {
        holder.bind(images[holder.adapterPosition])
    }
}
