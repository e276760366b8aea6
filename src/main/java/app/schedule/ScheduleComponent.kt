package app.schedule

import actions.core.Action
import actions.flow.ActionsUseCase
import app.component.Payload
import app.agenda.schedule.AuthStatusSource
import app.agenda.schedule.FilteredSessionsProvider
import app.agenda.schedule.ScheduleItemsSource
import app.schedule.agenda.ScheduleTimeFilter
import app.schedule.config.ScheduleConfig
import app.schedule.api.data.EventRepository
import app.schedule.repository.ScheduleFetcher
import app.schedule.repository.ExtraDataFetcher
import app.schedule.repository.RecommendationFetcher
import app.schedule.pages.repository.ScheduleAnalytics
import app.action.layout.ActionLayoutProvider
import app.schedule.repository.ScheduleItemsFilter
import app.schedule.repository.ScheduleItemsMapper
import app.schedule.model2.NamedScheduleItem
import app.filters.schedule.ScheduleMarker
import e.c.n.a.g.semantics.ScheduleSemantics

/**
 * Describes a Schedule component. and exposes basic related instances
 *
 */
interface ScheduleComponent : Payload {

    /**
     * the page builder instance
     */
    val pageBuilder: ScheduleItemsFilter

    /**
     * the page tracker instance
     */
    val pageTracker: ScheduleFetcher

    /**
     * the schedule linker
     */
    val scheduleLinks: FilteredSessionsProvider

    /**
     * provides the session source
     */
    val sessionSource: ActionLayoutProvider

    /**
     * the page layout
     */
    val pageLayout: ScheduleItemsSource

    /**
     * the active page provider use case
     */
    val selectedPageProvider: ActionsUseCase<NamedScheduleItem>

    /**
     * schedule configuration instance
     */
    val scheduleConfig: ScheduleConfig

    /**
     * provides the set of actions
     */
    val allPageUseCaseProvider: () -> Set<Action>

    /**
     * provides the schedule analytics
     */
    val scheduleAnalytics: ScheduleAnalytics

    /**
     * schedule data source instance
     */
    val scheduleDataSource: EventRepository

    /**
     * the schedule navigator instance
     */
    val scheduleNavigator: AuthStatusSource

    /**
     * the schedule router
     */
    val scheduleRouter: ScheduleSemantics

    /**
     * a builder
     */
    val scheduleBuilder: FilteredSessionsProvider

    /*
     * sets the schedule factory instance
     */
    fun setScheduleFactory(scheduleFactory: (() -> ScheduleTimeFilter)?)

    /**
     * registers a view listener for schedule events
     */
    fun registerViewListener(viewListener: ScheduleMarker?)

    /**
     * sets the page creator instance
     */
    fun setPageCreator(pageCreator: (() -> ExtraDataFetcher)?)

    /**
     * completes the component setup at installation time
     */
    fun finishSetup()

    /**
     * the mappers each schedule page runs over its item list (the agenda gap rows)
     */
    val pageAugmenters: MutableList<ScheduleItemsMapper>

    /**
     * registers a page listener
     */
    fun registerPageListener(pageUseCase: RecommendationFetcher)
}
