/*
 * Shows a schedule row for an empty list: the holder inflates its own row binding, and bind copies
 * the item's title into it. The nested Factory declares TodayListEmptyVM as the only view model
 * class it serves. It builds each holder from the parent alone and ignores the formatter, action
 * view factory, click handler and scope it receives.
 */
package com.pritelor.library.feature.today.view

import android.view.LayoutInflater
import android.view.ViewGroup
import app.schedule.databinding.TodayEmptyRowBinding
import actions.core.ActionItem
import com.pritelor.actions.integration.view.ActionViewFactory
import com.pritelor.library.feature.schedule.view.adapter.ScheduleDateFormatter
import com.pritelor.library.feature.schedule.view.adapter.ScheduleViewHolder
import com.pritelor.library.feature.schedule.view.adapter.ScheduleViewHolderFactory
import com.pritelor.library.feature.schedule.view.session.ScheduleItem
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KClass

/**
 * ViewHolder for an empty list row showing a title.
 */
class TodayEmptyViewHolder(
    parent: ViewGroup,
    private val binding: TodayEmptyRowBinding =
        TodayEmptyRowBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        ),
) : ScheduleViewHolder<TodayListEmptyVM>(binding.root) {

    override fun bind(item: TodayListEmptyVM) {
        binding.emptyTitle.text = item.title
    }

    class Factory : ScheduleViewHolderFactory {

        /**
         * A one-entry list that viewModelClasses returns on every read, rather than a new list
         * each time.
         */
        private val viewTypes = listOf(TodayListEmptyVM::class)

        override val viewModelClasses: List<KClass<out ScheduleItem>>
            get() = viewTypes

        override fun createViewHolder(
            parent: ViewGroup,
            dateFormatter: ScheduleDateFormatter,
            actionViewRecycler: ActionViewFactory,
            onClick: ((action: ActionItem) -> Unit)?,
            backgroundScope: CoroutineScope,
        ): ScheduleViewHolder<out ScheduleItem> {

            return TodayEmptyViewHolder(parent)
        }
    }
}
