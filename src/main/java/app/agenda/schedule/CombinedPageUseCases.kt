/*
 * Runs one schedule item stream through every page use case and combines their results into a list
 * of agendas, one per use case in list order. The upstream is shared so it is subscribed only
 * once, and the combined list is emitted only after every use case has produced a value.
 */
package app.agenda.schedule

import app.schedule.repository.ScheduleFilter
import app.schedule.repository.ScheduleGroupsFilter
import app.schedule.model2.Agenda
import app.schedule.model2.ScheduleItem
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

open class CombinedPageUseCases(open val pageUseCases: List<ScheduleFilter>): ScheduleGroupsFilter {
    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<Agenda>> {
        // autoConnect waits for pageUseCases.size subscribers, one per composed stream, so
        // upstream starts only after combineLatest has subscribed to all of them.
        val useCaseStreams = upstream.publish().autoConnect(pageUseCases.size).let {sharedUpstream ->
            pageUseCases.map { useCase ->
                sharedUpstream.compose(useCase)
            }
        }
        return Observable.combineLatest(useCaseStreams, ListCombiner<Agenda, List<Agenda>>())
    }

    // Gathers the latest value of every page use case into one list.
    class ListCombiner<T : Any, R>: Function<Array<Any>, R> {
        @Suppress("UNCHECKED_CAST")
        override fun apply(it: Array<Any>): R {
            // The cast to R is unchecked and holds only when R is a List of T, as in the call
            // above.
            return it.asIterable().map { o -> o as T } as R
        }

    }

}
