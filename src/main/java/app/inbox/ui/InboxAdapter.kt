/*
 * Shows inbox items in a RecyclerView. Two items count as the same row when their ids match, and
 * each row holder is inflated from inbox_item with the adapter's time formatter and theme source.
 */
package app.inbox.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.pritelor.mvi.view.MviListAdapter
import com.pritelor.push.feature.inbox.model.InboxItem
import app.ui.resources.ResourceIdSource
import com.selbero.azimov.R

open class InboxAdapter(
    protected open val sentTimeFormatter: TimeFormatter,
    protected open val theme: ResourceIdSource
) : MviListAdapter<InboxItem>() {

    protected open class InboxDiffCallback(oldList: List<InboxItem>, newList: List<InboxItem>) :
        MviDiffCallback<InboxItem>(oldList, newList) {

        /**
         * Only identity is decided here. Content comparison is inherited from MviDiffCallback, so
         * an item that keeps its id is updated in place rather than removed and re-added.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return oldItem.id == newItem.id
        }
    }

    override fun createDiffCallback(
        oldList: List<InboxItem>,
        newList: List<InboxItem>
    ): DiffUtil.Callback {
        return InboxDiffCallback(oldList, newList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InboxViewHolder {
        // attachToRoot is false because RecyclerView attaches row views itself. The parent is
        // still passed so the row's layout params are resolved against it.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.inbox_item, parent, false)
        return InboxViewHolder(view, sentTimeFormatter, theme)
    }
}
