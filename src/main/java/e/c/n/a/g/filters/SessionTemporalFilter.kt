/*
 * Time-range filter over schedule items, titled from semantics. The item stream is cast to the
 * element type the base filter expects, and the zone defaults to the system zone read once, at
 * construction.
 */
package e.c.n.a.g.filters

import app.filter.TimeRangeFilter
import e.c.n.a.g.semantics.ScheduleSemantics
import app.schedule.model2.NamedScheduleItem
import io.reactivex.Observable
import io.reactivex.rxkotlin.cast
import java.time.ZoneId

class SessionTemporalFilter(
        semantics: ScheduleSemantics,
        temporalFilterableSource: Observable<List<NamedScheduleItem>>,
        currentZoneId: ZoneId = ZoneId.systemDefault()
) : TimeRangeFilter(
    title = semantics.filtersTemporalTitle,
    temporalFilterableSource = temporalFilterableSource.cast(),
    currentZoneId = currentZoneId
) {

    override val name: String = "SessionTemporalFilter"
}
