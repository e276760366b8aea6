package com.pritelor.library.feature.today.view

import android.view.LayoutInflater
import android.view.ViewGroup
import app.action.layout.ActionLayoutConfig
import app.schedule.databinding.TodayCustomItemBinding
import com.pritelor.actions.integration.view.ActionViewFactory

/** A carousel card known only by its object identifier and name. */
data class ObjectIdentifier(override val id: app.component.shortcut.ObjectIdentifier, val name: String) : ListItem

/** Shows the name of an [ObjectIdentifier] card. */
class ObjectIdentifierViewHolder(
    parent: ViewGroup,
    actionViewRecycler: ActionViewFactory,
    actionLayoutConfig: ActionLayoutConfig,
    onClick: (CardIntent) -> Unit,
) : ItemViewHolder<TodayCustomItemBinding, ObjectIdentifier>(
    TodayCustomItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
) {
    override fun TodayCustomItemBinding.onBind(item: ListItem) {
        if (item !is ObjectIdentifier) return
        title.text = item.name
    }
}
