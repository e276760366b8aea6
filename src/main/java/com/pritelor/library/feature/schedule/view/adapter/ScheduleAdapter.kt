package com.pritelor.library.feature.schedule.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.pritelor.actions.integration.view.ActionViewFactory
import com.pritelor.library.feature.schedule.view.session.ScheduleSessionItem
import com.pritelor.library.feature.schedule.view.session.ScheduleItem
import com.pritelor.library.feature.schedule.view.position.PositionData
import com.pritelor.mvi.view.MviListAdapter
import com.pritelor.mvi.view.MviViewHolder
import com.selbero.azimov.Controller
import actions.core.ActionItem
import app.schedule.config.ScheduleConfig
import io.reactivex.Maybe
import java.time.Instant
import java.util.LinkedList
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.rx2.rxMaybe
import kotlinx.coroutines.withContext

/**
 * Class which creates and binds views for schedule items.
 *
 *
 * Ensures ordered processing of update items using a backing channel.
 *
 * @param viewHolderFactoryRegistry Class which provides factories which create views for the schedule view.
 * @param config Schedule configuration settings.
 * @param onAction Interface which receives callbacks when an action is performed in the view.
 */
open class ScheduleAdapter(
    private val viewHolderFactoryRegistry: ScheduleViewHolderFactoryRegistry,
    private val config: ScheduleConfig,
    private val actionViewRecycler: ActionViewFactory,
    private val onAction: ((ActionItem) -> Unit)?,
    private val backgroundScope: CoroutineScope
) : MviListAdapter<ScheduleItem>() {

    /**
     * Extension of MviDiffCallback the supports partial view rebinding for [ScheduleSessionItem].
     *
     * @param oldList Previous data set
     * @param newList Current data set
     */
    protected open class DiffCallback(
        oldList: List<ScheduleItem>,
        newList: List<ScheduleItem>
    ) : MviListAdapter.MviDiffCallback<ScheduleItem>(oldList, newList) {

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            // Items match only when both runtime class and key are equal, so equal keys across
            // different item types count as different rows.
            return oldItem.javaClass == newItem.javaClass && oldItem.key == newItem.key
        }

        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return when {
                oldItem is ScheduleSessionItem && newItem is ScheduleSessionItem -> {
                    // A session-to-session change yields the item's own diff as payload, which
                    // reaches bindWithPayloads for a partial rebind.
                    oldItem.diff(newItem)
                }
                else -> super.getChangePayload(oldItemPosition, newItemPosition)
            }
        }
    }

    protected class ItemsRequest(
        val items: List<ScheduleItem>
    ) {
        val deferred = CompletableDeferred<Boolean>()
    }

    /**
     * Formatter used to format date times for the schedule [Instant].
     */
    protected open val formatter = ScheduleDateFormatter(
        context = Controller.getContext(),
        eventTimeZoneId = config.defaultTimezone,
        currentTimeProvider = { Instant.now() }
    )

    /**
     * Channel used to manage by schedule items.
     */
    protected open val updateChannel = backgroundScope.actor<ItemsRequest> {
        for (request in channel) {
            // push() adds at the head, so after draining the queue the newest request is first and
            // older ones follow it.
            val batch = LinkedList<ItemsRequest>().also { it.push(request) }

            // collect requests already waiting, the newest ends up first
            while (!channel.isEmpty) {
                // Only requests already queued are batched. A null from poll() ends the drain
                // instead of waiting.
                val pollItem = channel.poll() ?: break
                batch.push(pollItem)
            }
            // Only the newest request in the batch is applied. Intermediate data sets are never
            // diffed or shown.
            val replaced = batch.peek() ?: continue
            val replacedItems = replaced.items ?: continue

            // currentItems is read on the main thread, while the diff itself runs on the actor's
            // dispatcher so large lists don't block the UI.
            with(
                withContext(Dispatchers.Main) { currentItems }
            ) {
                val diffCallback = createDiffCallback(this, replacedItems)
                val result = DiffUtil.calculateDiff(diffCallback)
                // Swapping the data and dispatching the updates happen in one main-thread block,
                // so the adapter never reports changes against a list it doesn't hold yet.
                withContext(Dispatchers.Main) {
                    submitItems(replacedItems)
                    result.dispatchUpdatesTo(this@ScheduleAdapter)
                }
            }

            // Completing true lets the caller of setItems emit its PositionData. The overridden
            // requests complete false and their Maybe completes empty.
            replaced.deferred.complete(true)
            // reject updates overridden
            batch.drop(1).forEach { it.deferred.complete(false) }
        }
    }

    /**
     * Creates the diff callback used to compare two data sets.
     *
     * @param oldList Previous data set
     * @param newList Current data set
     */
    override fun createDiffCallback(
        oldList: List<ScheduleItem>,
        newList: List<ScheduleItem>
    ): DiffUtil.Callback = DiffCallback(oldList, newList)

    public override fun onBindViewHolder(holder: MviViewHolder<ScheduleItem>, position: Int) {
        holder.bind(currentItems[position])
    }

    /**
     * No PositionData is passed, and errors are dropped, so this completes whether the list was
     * applied or superseded.
     */
    override fun replaceItems(list: List<ScheduleItem>) = setItems(list, null).onErrorComplete().ignoreElement()

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    open fun getItem(
        position: Int
    ) = currentItems.getOrNull(position)

    override fun onBindViewHolder(
        holder: MviViewHolder<ScheduleItem>,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // partial rebind if we have a payload, otherwise default to default behaviour
        if (holder is ScheduleViewHolder<*> && payloads.isNotEmpty()) {
            @Suppress("UNCHECKED_CAST")
            (holder as ScheduleViewHolder<ScheduleItem>).bindWithPayloads(
                currentItems[position],
                payloads
            )
        } else {
            // An empty payload list, or a holder without payload support, falls back to a full
            // bind.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Called when a new view holder is required to represent an item at a position.
     *
     * @see [androidx.recyclerview.widget.RecyclerView.Adapter.onCreateViewHolder]
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleViewHolder<ScheduleItem> {
        return viewHolderFactoryRegistry
            .getFactoryForViewType(viewType)
            .createViewHolder(parent, formatter, actionViewRecycler, onAction, backgroundScope) as ScheduleViewHolder<ScheduleItem>
    }

    /**
     * Submit a new data set.
     *
     *
     * The new data is submitted to a channel which ensures serial processing.
     *
     * @param list New data set that will be displayed
     * @param requested Value emitted once this data set has been applied
     * @return A maybe that emits [requested] if this data set was applied, or completes empty otherwise
     */
    fun setItems(
        list: List<ScheduleItem>,
        requested: PositionData?
    ): Maybe<PositionData> {
        // Started on the caller's main thread, so requests reach the channel in the order of the calls.
        return rxMaybe(Dispatchers.Main.immediate) {
            val request = ItemsRequest(list)
            updateChannel.send(request)
            // Suspends until the actor handles the batch holding this request. The result is false
            // when a newer request in the same batch replaced it.
            val result = request.deferred.await()
            if (result)
                requested
            else
                null
        }.onErrorComplete()
    }

    /**
     * Get view type for an item at a position.
     *
     * @see [androidx.recyclerview.widget.RecyclerView.Adapter.getItemViewType]
     */
    override fun getItemViewType(position: Int): Int {
        // The view type depends only on the item's runtime class.
        return viewHolderFactoryRegistry.getViewType(currentItems[position]::class)
    }

}
