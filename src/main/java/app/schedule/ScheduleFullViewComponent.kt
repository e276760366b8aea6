package app.schedule

import app.feature.Feature
import app.mvi.ViewModelFactory
import com.pritelor.library.feature.schedule.view.ScheduleListViewModelFactory
import com.pritelor.library.feature.schedule.view.ScheduleMapper
import com.pritelor.library.feature.schedule.view.adapter.ScheduleViewHolderFactoryRegistry
import com.pritelor.library.feature.schedule.view.common.emptystate.EmptyStateBinder
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme

/**
 * Describes the full view component for the Schedule feature
 *
 */
interface ScheduleFullViewComponent : Feature {

    /**
     * provides the view model
     *
     * @return the schedule view model
     */
    val scheduleViewModel: ScheduleMapper

    /**
     * provides the toolbar
     *
     * @return the schedule toolbar
     */
    val scheduleToolbar: ScheduleTheme

    /**
     * provides the filter state
     *
     * @return the filter state
     */
    val filterState: ViewModelFactory

    /**
     * provides the display state
     *
     * @return the display state
     */
    val scheduleDisplayState: EmptyStateBinder

    /**
     * provides the overlay state
     *
     * @return the overlay state back
     */
    val overlayState: ScheduleViewHolderFactoryRegistry

    /**
     * provides a session list
     */
    fun createSessionList(): ScheduleListViewModelFactory
}
