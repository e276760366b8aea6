/*
 * Builds the schedule view model from the components it was given; the open accessor methods let a
 * subclass substitute any of them.
 */
package com.pritelor.library.feature.schedule.view

import androidx.lifecycle.ViewModel
import app.actions.ActionComponent
import app.schedule.ScheduleComponent
import com.pritelor.mvi.viewmodel.MviViewModelFactory

open class ScheduleViewModelFactory(
    private val actionComponent: ActionComponent,
    private val scheduleAppComponent: ScheduleComponent,
    private val transformer: ScheduleMapper
) : MviViewModelFactory() {

    protected open fun actionComponent(): ActionComponent = actionComponent
    protected open fun scheduleAppComponent(): ScheduleComponent = scheduleAppComponent
    protected open fun transformer(): ScheduleMapper = transformer

    override fun <T : ViewModel?> create(clazz: Class<T>): T {
        // Only a request for ScheduleViewModelBase is accepted. Any other class, even
        // ScheduleViewModel itself, fails require with IllegalArgumentException.
        require(clazz == ScheduleViewModelBase::class.java) { "Unknown ViewModel $clazz" }

        @Suppress("UNCHECKED_CAST")
        return ScheduleViewModel(
            actionComponent(),
            scheduleAppComponent(), transformer()
        ) as T
    }


}
