package com.pritelor.mvi.view

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers

/** A list adapter whose items are replaced as a whole; the changes are worked out with DiffUtil. */
abstract class MviListAdapter<T> : RecyclerView.Adapter<MviViewHolder<T>>() {

    var currentItems: List<T> = emptyList()
        private set

    protected open fun submitItems(items: List<T>) {
        currentItems = items
    }

    open fun createDiffCallback(oldList: List<T>, newList: List<T>): DiffUtil.Callback = MviDiffCallback(oldList, newList)

    /** Shows these items instead of the current ones, on the main thread. */
    open fun replaceItems(list: List<T>): Completable = Completable.fromAction {
        val result = DiffUtil.calculateDiff(createDiffCallback(currentItems, list))
        submitItems(list)
        result.dispatchUpdatesTo(this)
    }.subscribeOn(AndroidSchedulers.mainThread())

    /** Binds every row again (their contents may depend on the time). */
    open fun refresh() = notifyDataSetChanged()

    override fun getItemCount(): Int = currentItems.size

    override fun onBindViewHolder(holder: MviViewHolder<T>, position: Int) {
        holder.bind(currentItems[position])
    }

    /** Items and contents are the same when they are equal. */
    open class MviDiffCallback<T>(protected val oldList: List<T>, protected val newList: List<T>) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition] == newList[newItemPosition]

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition] == newList[newItemPosition]
    }
}
