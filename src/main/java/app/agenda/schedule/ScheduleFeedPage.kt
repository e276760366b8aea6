/*
 * Builds one agenda page from a stream of schedule item lists. Each emission passes through
 * filter, augmenter and grouper in that order. The grouped map is then wrapped, together with the
 * title, page type and filter title, into a ScheduleBlock. Subclasses can override map or
 * filterTitle to change the Agenda that is produced.
 */
package app.agenda.schedule

import app.schedule.model.ScheduleBlock
import app.schedule.model2.AgendaType
import app.schedule.model2.Agenda
import app.schedule.model2.ScheduleGroupKey
import app.schedule.model2.ScheduleItem
import app.schedule.repository.ScheduleFilter
import app.schedule.repository.ScheduleItemsGrouper
import app.schedule.repository.ScheduleItemsMapper
import app.schedule.repository.ScheduleItemsNamer
import io.reactivex.Observable

open class ScheduleFeedPage(
        open val title: String,
        open val filter: ScheduleItemsNamer,
        open val augmenter: ScheduleItemsMapper,
        open val grouper: ScheduleItemsGrouper,
        override val pageType: AgendaType = AgendaType.AgendaTypeValue.SCHEDULE) : ScheduleFilter {

    override fun apply(upstream: Observable<List<ScheduleItem>>): Observable<Agenda> =
            upstream.compose(filter)
                    .compose(augmenter)
                    .compose(grouper)
                    .map(this::map)

    protected open fun map(scheduleMap: Map<ScheduleGroupKey, List<ScheduleItem>>): Agenda =
            ScheduleBlock(title, scheduleMap, pageType, filterTitle)

    /**
     * Falls back to an empty string when the filter's name is null.
     */
    open val filterTitle: String
        get() = filter.getName().orEmpty()
}
