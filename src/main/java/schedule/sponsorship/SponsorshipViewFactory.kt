/*
 * Creates view holders for sponsorship rows in the schedule list. SponsorshipViewModel is the only
 * view model it declares, and each call inflates the sponsorship item layout into a new
 * SponsorshipViewHolder.
 */
package schedule.sponsorship

import android.view.LayoutInflater
import android.view.ViewGroup
import actions.core.ActionItem
import app.core.feature.sponsorship.R
import sponsorship.model.SponsorshipViewModel
import com.pritelor.actions.integration.view.ActionViewFactory
import com.pritelor.library.feature.schedule.view.adapter.ScheduleDateFormatter
import com.pritelor.library.feature.schedule.view.adapter.ScheduleViewHolder
import com.pritelor.library.feature.schedule.view.adapter.ScheduleViewHolderFactory
import com.pritelor.library.feature.schedule.view.session.ScheduleItem
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KClass

class SponsorshipViewFactory : ScheduleViewHolderFactory {
    override val viewModelClasses: List<KClass<out ScheduleItem>> get() {
        return listOf(SponsorshipViewModel::class)
    }

    override fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: ScheduleDateFormatter,
        actionViewRecycler: ActionViewFactory,
        onAction: ((ActionItem) -> Unit)?,
        backgroundScope: CoroutineScope
    ): ScheduleViewHolder<out ScheduleItem> {
        // Passing parent with attachToRoot false returns the row unattached, but its root layout
        // params are still resolved against parent.
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_schedule_sponsorship,
            parent,
            false
        )

        // The holder gets the background scope, and its analytics use case comes from its own
        // constructor default.
        return SponsorshipViewHolder(view, backgroundScope)
    }

}
