package app.agenda.schedule

import actions.flow.ActionsUseCase
import app.schedule.model2.NamedScheduleItem
import app.schedule.repository.ScheduleFetcher
import app.schedule.repository.ScheduleItemsFilter
import io.reactivex.Observable

class CombinedScheduleItemsUseCase(private val allTemporalItemsUseCase: ScheduleFetcher,
                                   private val allExtraDataUseCase: ScheduleItemsFilter,
                                   private val actionsUseCaseProvider: () -> ActionsUseCase<NamedScheduleItem>)
    : ScheduleFetcher {
    /**
     * Order matters: extra data is fetched for the temporal items, then actions apply to the
     * enriched list. A new actions use case is created on each fetch call.
     */
    override fun fetch(): Observable<List<NamedScheduleItem>> {
        return allTemporalItemsUseCase.fetch() // Gives the set of schedule items
                .compose(allExtraDataUseCase) //fetch the extra data for these sessions
                .compose(actionsUseCaseProvider()) //fetch the actions
    }
}
