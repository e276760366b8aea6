/*
 * Searches events by query text: apply takes a stream of query strings, drops empty ones and runs
 * search for each. search turns the event data source's observed flow into a Flowable, takes only
 * its first event list, flattens it into single events and keeps those that matchesEvent accepts.
 * Events with private codes match only on exact, case-insensitive code equality, while all other
 * events match on a substring of their title or city. Because apply uses flatMap, the results of
 * successive queries are merged and can interleave.
 */
package app.catalog.sort

import app.catalog.CatalogProvider
import com.pritelor.multievent.data.EventDTO
import com.selbero.azimov.agenda.UiUtils
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.FlowableTransformer
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import kotlinx.coroutines.rx2.asFlowable
import org.reactivestreams.Publisher

class EventSearch(private val component: CatalogProvider) : EventMapSource {

    /**
     * Filters across parallel rails on Schedulers.io(); sequential() merges the rails, so matches
     * may arrive in a different order from the event list.
     */
    fun search(query: String): Flowable<EventDTO> {
        return getEvents().parallel()
            .runOn(Schedulers.io())
            .filter { matchesEvent(query, it) }
            .sequential()
    }

    private fun getEvents(): Flowable<EventDTO> {
        // observeEvents returns a coroutine Flow, and asFlowable bridges it into RxJava so the Rx
        // operators below can apply.
        val eventsFlow = component.eventDataSource.observeEvents()
        val eventsFlowable = eventsFlow.asFlowable()
        // If the flow keeps emitting updates, this transformer is what lets each search complete
        // after a single snapshot.
        val eventLists = eventsFlowable.compose(EventsFlowTransformer)
        return eventLists.flatMapIterable(ListFlattener)
    }

    private fun matchesEvent(query: String, event: EventDTO): Boolean {
        val lowerQuery = query.lowercase(Locale.getDefault())
        val title = (event.title ?: "").lowercase(Locale.getDefault())
        val city = (event.city ?: "").lowercase(Locale.getDefault())
        // When an event has private codes, its title and city are ignored and only an exact match
        // counts: query "AB12" matches code "ab12" but not "ab123".
        if (event.hasPrivateCodes()) {
            val privateCode = (event.privateCode ?: "").lowercase(Locale.getDefault())
            val privateCodeList = event.privateCodes.map {
                it.lowercase(Locale.getDefault())
            }
            return privateCode == lowerQuery || privateCodeList.contains(lowerQuery)
        } else {
            // This is a substring test: query "par" matches a title "Paris Fair" or a city
            // "Paris". Since contains("") is true for any string, an empty query would match every
            // event with text, which is why apply drops empty strings.
            return if (UiUtils.hasText(title) && title.contains(lowerQuery)) true
            else {
                UiUtils.hasText(city) && city.contains(lowerQuery)
            }
        }
    }

    @Override
    override fun apply(upstream: Flowable<String>): Publisher<EventDTO> {
        // Only the exact empty string is rejected, so a query made of spaces still reaches search.
        return upstream.filter(EmptyQueryFilter)
            .flatMap { search(it) }
    }

    private object EmptyQueryFilter : Predicate<String> {

        @Override
        override fun test(t: String): Boolean {
            return t.isNotEmpty()
        }
    }

    // Emits the first list from upstream and then completes.
    private object EventsFlowTransformer : FlowableTransformer<List<EventDTO>, List<EventDTO>> {

        @Override
        override fun apply(upstream: Flowable<List<EventDTO>>): Publisher<List<EventDTO>> {
            return Flowable.create(EventSource(upstream), BackpressureStrategy.LATEST)
        }

        private class EventSource(private val upstream: Flowable<List<EventDTO>>) :
            FlowableOnSubscribe<List<EventDTO>> {

            @Override
            override fun subscribe(emitter: FlowableEmitter<List<EventDTO>>) {
                // setDisposable ties the upstream subscription to the emitter, so cancelling
                // downstream or completing the emitter disposes it.
                emitter.setDisposable(
                    upstream.subscribe(
                        ListNextConsumer(emitter),
                        ErrorConsumer(emitter),
                        CompleteAction(emitter),
                    )
                )
            }

            private class ListNextConsumer(private val emitter: FlowableEmitter<List<EventDTO>>) :
                Consumer<List<EventDTO>> {

                @Override
                override fun accept(t: List<EventDTO>) {
                    with(emitter) {
                        // Completing right after the first list ends the subscription, so later
                        // lists from upstream are never delivered.
                        onNext(t)
                        onComplete()
                    }
                }
            }

            private class ErrorConsumer(private val emitter: FlowableEmitter<List<EventDTO>>) :
                Consumer<Throwable> {

                @Override
                override fun accept(t: Throwable) {
                    emitter.onError(t)
                }
            }

            /**
             * If upstream completes before sending any list, the search completes with no results.
             */
            private class CompleteAction(private val emitter: FlowableEmitter<List<EventDTO>>) :
                Action {

                @Override
                override fun run() {
                    emitter.onComplete()
                }
            }
        }
    }

    /**
     * Returns the list itself, so flatMapIterable emits its events one by one in list order.
     */
    private object ListFlattener : Function<List<EventDTO>, Iterable<EventDTO>> {

        @Override
        override fun apply(t: List<EventDTO>): Iterable<EventDTO> {
            return flatten(t)
        }

        private fun flatten(events: List<EventDTO>): Iterable<EventDTO> {
            return events
        }
    }
}
