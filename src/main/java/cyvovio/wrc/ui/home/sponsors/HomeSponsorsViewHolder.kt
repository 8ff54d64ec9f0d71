package cyvovio.wrc.ui.home.sponsors

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import cyvovio.wrc.R
import cyvovio.wrc.io.pojo.Sponsors
import cyvovio.wrc.ui.MainActivity

/**
 * Holds one sponsor logo. Binding loads the _120x80 image through Picasso and sets a tap handler,
 * which first closes the minimized video player and then opens the sponsor link with an
 * ACTION_VIEW intent. The handler casts the view's context to MainActivity, so the list must be
 * hosted there. The ImageView is looked up lazily once and then reused across rebinds.
 */
class HomeSponsorsViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.home_sponsor_item, parent, false)) {
    private val image by lazy { itemView.findViewById<ImageView>(R.id.image) }

    fun bind(s: Sponsors.ItemFeed.ImageList) {
        Picasso.get().load(s.image._120x80).into(image)

        image.setOnClickListener {
            (image.context as MainActivity).playerViewManager.closeMinimizedVideoPlayerIfISOpen()
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(s.link.href))
            ContextCompat.startActivity(it.context, intent, null)
        }
    }
}
