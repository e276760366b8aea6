/*
 * Fills the inflated carousel card from a CustomItem each time the adapter binds one.
 */
package com.pritelor.library.feature.today.view

import android.view.LayoutInflater
import android.view.ViewGroup
import app.action.layout.ActionLayoutConfig
import app.schedule.databinding.TodayCustomItemBinding
import com.pritelor.actions.integration.view.ActionViewFactory

/** Carousel card of a session going on now: its times, title and subtitle. */
class CustomItemViewHolder(
    parent: ViewGroup,
    actionViewRecycler: ActionViewFactory,
    actionLayoutConfig: ActionLayoutConfig,
    onClick: (CardIntent) -> Unit,
) : ItemViewHolder<TodayCustomItemBinding, CustomItem>(
    TodayCustomItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
) {
    override fun TodayCustomItemBinding.onBind(item: ListItem) {
        // An item of any other type leaves the views untouched, so the card keeps whatever text it
        // already showed.
        if (item !is CustomItem) return
        // Equal ends show a single time. For example, ("10:00", "11:00") shows "10:00 - 11:00",
        // while ("10:00", "10:00") shows just "10:00".
        times.text = if (item.times.first == item.times.second) item.times.first else "${item.times.first} - ${item.times.second}"
        title.text = item.title
        subtitle.text = item.subtitle
    }
}
