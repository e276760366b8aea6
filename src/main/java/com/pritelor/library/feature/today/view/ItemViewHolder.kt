/*
 * A base holder that keeps a view binding and sends each bind call to the subclass's onBind, run
 * with the binding as receiver.
 */
package com.pritelor.library.feature.today.view

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

abstract class ItemViewHolder<VB: ViewBinding, T: ListItem>(protected val binding: VB) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(item: ListItem) {
        binding.onBind(item)
    }

    abstract fun VB.onBind(item: ListItem)
}
