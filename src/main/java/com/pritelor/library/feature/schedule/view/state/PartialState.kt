package com.pritelor.library.feature.schedule.view.state

import actions.core.ActionItem
import app.mvi.StateReducer
import com.pritelor.library.feature.schedule.view.session.ScheduleItem

/** One change of the schedule list state. */
sealed class PartialState : StateReducer<ScheduleViewState>() {

    class Loading : PartialState() {
        override fun reduce(previousState: ScheduleViewState) = previousState.actionRun().copy(loading = true, error = null)
    }

    class Empty : PartialState() {
        override fun reduce(previousState: ScheduleViewState) = previousState.actionRun().copy(loading = false, data = null, error = null)
    }

    class Sessions(val items: List<ScheduleItem>) : PartialState() {
        override fun reduce(previousState: ScheduleViewState) = previousState.actionRun().copy(loading = false, data = items, error = null)
    }

    class Error(val error: Throwable) : PartialState() {
        override fun reduce(previousState: ScheduleViewState) = previousState.actionRun().copy(loading = false, error = error)
    }

    class ActionResult(val action: ActionItem) : PartialState() {
        override fun reduce(previousState: ScheduleViewState) =
            previousState.copy(actionStatus = ActionStatus.ActionState(action))
    }

    /** The take-over of this action has been used, so it is not run again. */
    class ActionWithNext(val action: ActionItem) : PartialState() {
        override fun reduce(previousState: ScheduleViewState) =
            previousState.copy(actionStatus = ActionStatus.Consumed(action))
    }

    class Position(val position: Int?) : PartialState() {
        override fun reduce(previousState: ScheduleViewState) = previousState.actionRun().copy(position = position)
    }

    /** The view runs an action on the render of the state that brings it; the states after it, rendered before
     *  its take-over is consumed (the rows' own update of the action among them), carry it as run. */
    protected fun ScheduleViewState.actionRun() =
        (actionStatus as? ActionStatus.ActionState)?.let { copy(actionStatus = ActionStatus.Consumed(it.action)) } ?: this
}
