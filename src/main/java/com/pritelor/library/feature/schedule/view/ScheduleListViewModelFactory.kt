/*
 * Factory that builds ScheduleListViewModel from the action component, schedule component and
 * mapper it holds; it throws IllegalArgumentException for any other requested class.
 */
package com.pritelor.library.feature.schedule.view

import androidx.lifecycle.ViewModel
import app.actions.ActionComponent
import app.schedule.ScheduleComponent
import app.mvi.ViewModelFactory

open class ScheduleListViewModelFactory(
    protected open val actionComponent: ActionComponent,
    protected open val scheduleAppComponent: ScheduleComponent,
    protected open val transformer: ScheduleMapper
) : ViewModelFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Exact class equality, so asking for a subclass of ScheduleListViewModel also falls
        // through to the exception.
        if (modelClass == ScheduleListViewModel::class.java) {
            @Suppress("UNCHECKED_CAST")
            return ScheduleListViewModel(
                actionComponent,
                scheduleAppComponent,
                transformer
            ) as T
        }
        @Suppress("IMPLICIT_CAST_TO_ANY")
        throw IllegalArgumentException("Unknown ViewModel $modelClass")
    }
}
