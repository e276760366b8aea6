/*
 * Adapts a list of ListItem to RecyclerView rows, diffing on a background thread by id first and
 * then by equality. Three item types have fixed negative view types: GenericCarouselCardVM,
 * CustomItem and ObjectIdentifier. Any other item class gets a view type equal to its key's
 * position in transformerMap. onCreateViewHolder then uses the factory at the same position in the
 * map's values. Binding is handed to the holder's bind, which passes the item to its onBind.
 */
package com.pritelor.library.feature.today.view

import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.action.layout.ActionLayoutConfig
import com.pritelor.actions.integration.view.ActionViewFactory

open class ActionListAdapter(
    private val actionViewRecycler: ActionViewFactory,
    private val actionLayoutConfig: ActionLayoutConfig,
    private val onClick: (CardIntent) -> Unit,
    private val transformerMap: Map<Class<ListItem>, (ViewGroup, ActionViewFactory, ActionLayoutConfig, (CardIntent) -> Unit) -> ItemViewHolder<*, *>>,
) : ListAdapter<ListItem, ItemViewHolder<*, *>>(
    AsyncDifferConfig.Builder(
        object : DiffUtil.ItemCallback<ListItem>() {
            /**
             * Rows count as the same entry when their ids match. Contents are compared with
             * equals, so a data class item redraws only when a field changes.
             */
            override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
                return oldItem.id == newItem.id
            }


            override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
                return oldItem == newItem
            }
        }
    ).build()
) {
    override fun onCurrentListChanged(
        previousList: List<ListItem>,
        currentList: List<ListItem>
    ) {
        // Forces a full rebind, skipping diff animations, when the list grows from only the
        // placeholder to several items that still end with it, e.g. [placeholder] to [a, b,
        // placeholder].
        if (previousList.size == 1 && previousList[0].id == PlaceholderId &&
            currentList.size > 1 && currentList.last().id == PlaceholderId
        ) {
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder<*, *>, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemViewHolder<*, *> {
        return when (viewType) {
            -1 -> GenericCarouselViewHolder(parent, onClick)
            -2 -> CustomItemViewHolder(parent, actionViewRecycler, actionLayoutConfig, onClick)
            -3 -> ObjectIdentifierViewHolder(
                parent,
                actionViewRecycler,
                actionLayoutConfig,
                onClick
            )

            else -> {
                // The view type is the position of the item's class among the map keys (see
                // getItemViewType). This relies on keys and values iterating in the same order. A
                // type with no factory fails here with IllegalArgumentException.
                val transformerFac = transformerMap.values.toList().getOrNull(viewType)
                val transformer = requireNotNull(transformerFac) {
                    "Unknown view type: $viewType"
                }
                transformer.invoke(parent, actionViewRecycler, actionLayoutConfig, onClick)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when (item) {
            is GenericCarouselCardVM -> -1
            is CustomItem -> -2
            is ObjectIdentifier -> -3
            else -> {
                // Matches the exact runtime class, so a subclass of a registered class is not
                // found and throws. With keys [A, B], an item of class B gets view type 1.
                val index = transformerMap.keys.indexOf(item.javaClass)
                return if (index > -1) index
                else throw IllegalArgumentException("Unknown item: ${item::class}")
            }
        }
    }
}
