package com.pritelor.mvi.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row showing one item of an MviListAdapter. */
abstract class MviViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: T)
}
