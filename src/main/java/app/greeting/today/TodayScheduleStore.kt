package app.greeting.today

import actions.core.Action
import actions.flow.ActionsUseCase
import app.agenda.schedule.ActionFilterStage
import app.schedule.model2.BookmarkedScheduleItem
import app.schedule.model2.NamedScheduleItem
import app.schedule.model2.ScheduleItem
import app.schedule.repository.ScheduleFetcher
import app.schedule.repository.ScheduleItemsFilter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.rx2.asObservable

/**
 * The schedule items going on now that carry one of the active actions, re-checked at each time
 * tick.
 */
open class TodayScheduleStore(
    private val allTemporalItemsUseCase: ScheduleFetcher,
    private val extraDataUseCase: ScheduleItemsFilter,
    private val actionActivePredicates: () -> Set<Action>,
    private val currentTimeFlow: CurrentTimeFlow,
) {
    open fun currentItems(actionsUseCase: ActionsUseCase<NamedScheduleItem>): Flow<List<ScheduleItem>> =
        allTemporalItemsUseCase.fetch()
            .asFlow()
            .combine(currentTimeFlow.currentTimeTicks()) { list, now ->
                list.filter { it.timeStart <= now && now < it.timeStop }
            }
            .asObservable()
            .compose(extraDataUseCase)
            .compose(actionsUseCase)
            .compose(ActionFilterStage(actionActivePredicates()))
            // Items without an active action come back wrapped as filtered and are left out.
            .map { items -> items.filter { it !is BookmarkedScheduleItem } }
            .asFlow()
}
