package com.pritelor.library.feature.schedule.view.state

import actions.core.ActionItem
import com.pritelor.library.feature.schedule.view.session.ScheduleItem

/**
 * State of the schedule list: its rows once loaded, the scroll position to restore, and the
 * result of the last row action.
 */
data class ScheduleViewState(
    override val loading: Boolean,
    override val data: List<ScheduleItem>?,
    override val error: Throwable? = null,
    val position: Int? = null,
    val actionStatus: ActionStatus = ActionStatus.None,
) : ViewState<List<ScheduleItem>> {
    val items: List<ScheduleItem>? get() = data
}

/** Result of a row action: none, one whose take-over is still to run, or one consumed. */
sealed class ActionStatus {
    object None : ActionStatus()
    data class ActionState(val action: ActionItem) : ActionStatus()
    data class Consumed(val action: ActionItem) : ActionStatus()
}
