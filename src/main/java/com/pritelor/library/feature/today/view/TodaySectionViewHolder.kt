/*
 * Defines the today list's section model and the row holder that shows it. The nested Factory
 * registers that holder for TodaySectionVM, so the schedule adapter can create it when it meets
 * such an item.
 */
package com.pritelor.library.feature.today.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import actions.core.ActionItem
import app.schedule.R
import com.pritelor.actions.integration.view.ActionViewFactory
import com.pritelor.library.feature.schedule.view.adapter.ScheduleDateFormatter
import com.pritelor.library.feature.schedule.view.adapter.ScheduleViewHolder
import com.pritelor.library.feature.schedule.view.adapter.ScheduleViewHolderFactory
import com.pritelor.library.feature.schedule.view.session.ScheduleItem
import com.pritelor.library.feature.schedule.view.session.ScheduleTimeItem
import kotlinx.coroutines.CoroutineScope
import java.time.ZonedDateTime
import kotlin.reflect.KClass

/** Section of the today list ("Today", "Tomorrow"): its title and day. */
data class TodaySectionVM(val title: String, override val day: ZonedDateTime) : ScheduleTimeItem {
    /**
     * The data class itself serves as the key, so two sections match only when both their title
     * and their day are equal.
     */
    override val key: Any get() = this
}

/** Row showing the title of a today section. */
class TodaySectionViewHolder(parent: ViewGroup) : ScheduleViewHolder<TodaySectionVM>(
    LayoutInflater.from(parent.context).inflate(R.layout.today_section_row, parent, false)
) {
    override fun bind(item: TodaySectionVM) {
        // The view is looked up again on every bind. Only the title is shown; the day is not.
        itemView.findViewById<TextView>(R.id.tv_section_title).text = item.title
    }

    class Factory : ScheduleViewHolderFactory {
        override val viewModelClasses: List<KClass<out ScheduleItem>> = listOf(TodaySectionVM::class)

        /**
         * Every argument is ignored, because this row needs no date formatting, no actions and no
         * background scope.
         */
        override fun createViewHolder(
            parent: ViewGroup,
            dateFormatter: ScheduleDateFormatter,
            actionViewRecycler: ActionViewFactory,
            onClick: ((action: ActionItem) -> Unit)?,
            backgroundScope: CoroutineScope,
        ): ScheduleViewHolder<out ScheduleItem> = TodaySectionViewHolder(parent)
    }
}
