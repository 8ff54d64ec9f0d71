/*
 * Recycler view holder wrapping a bare, content-free View.
 */
package cyvovio.wrc.ui.base

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(context: Context) : RecyclerView.ViewHolder(View(context))
