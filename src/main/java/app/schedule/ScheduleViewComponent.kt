package app.schedule

import app.feature.Feature
import app.mvi.ViewModelFactory
import com.pritelor.library.feature.schedule.view.adapter.ScheduleViewHolderFactoryRegistry
import com.pritelor.library.feature.schedule.view.common.emptystate.EmptyStateBinder
import com.pritelor.library.feature.schedule.view.parse.SessionFilterParser
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme

/**
 * Describes a Schedule View Component. and exposes relevant instances for related view layer modifications.
 *
 */
interface ScheduleViewComponent : Feature {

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
    val scheduleDisplayState: EmptyStateBinder?

    /**
     * provides the session filter parser
     */
    val viewState: SessionFilterParser

    /**
     * provides the overlay state
     *
     * @return the overlay state
     */
    val overlayState: ScheduleViewHolderFactoryRegistry
}
