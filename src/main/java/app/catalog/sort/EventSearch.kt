package app.catalog.sort

import app.catalog.CatalogProvider
import com.pritelor.multievent.data.EventDto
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
    fun search(query: String): Flowable<EventDto> {
        return getEvents().parallel()
            .runOn(Schedulers.io())
            .filter { matchesEvent(query, it) }
            .sequential()
    }

    /**
     * Only the first list from the repository is searched, because EventsFlowTransformer completes
     * after it; later updates to the events do not reach a running search.
     */
    private fun getEvents(): Flowable<EventDto> {
        val eventsFlow = component.eventRepository.observeEvents()
        val eventsFlowable = eventsFlow.asFlowable()
        val eventLists = eventsFlowable.compose(EventsFlowTransformer)
        return eventLists.flatMapIterable(ListFlattener)
    }

    /**
     * Events with private codes match only when the query equals one of their codes, ignoring
     * case, and never by title or city. All other events match when the title or city contains the
     * query.
     */
    private fun matchesEvent(query: String, event: EventDto): Boolean {
        val lowerQuery = query.lowercase(Locale.getDefault())
        val title = (event.title ?: "").lowercase(Locale.getDefault())
        val city = (event.city ?: "").lowercase(Locale.getDefault())
        if (event.hasPrivateCodes()) {
            val privateCode = (event.privateCode ?: "").lowercase(Locale.getDefault())
            val privateCodeList = event.getPrivateCodes().map {
                it.lowercase(Locale.getDefault())
            }
            return privateCode == lowerQuery || privateCodeList.contains(lowerQuery)
        } else {
            return if (UiUtils.hasText(title) && title.contains(lowerQuery)) true
            else {
                UiUtils.hasText(city) && city.contains(lowerQuery)
            }
        }
    }

    /**
     * Empty queries are dropped before any search starts. flatMap merges the searches, so results
     * from an earlier query keep arriving after a newer query comes in.
     */
    @Override
    override fun transform(upstream: Flowable<String>): Publisher<EventDto> {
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
    private object EventsFlowTransformer : FlowableTransformer<List<EventDto>, List<EventDto>> {

        @Override
        override fun apply(upstream: Flowable<List<EventDto>>): Publisher<List<EventDto>> {
            // LATEST keeps only the newest list when the downstream has not requested one.
            return Flowable.create(EventSource(upstream), BackpressureStrategy.LATEST)
        }

        private class EventSource(private val upstream: Flowable<List<EventDto>>) :
            FlowableOnSubscribe<List<EventDto>> {

            @Override
            override fun subscribe(emitter: FlowableEmitter<List<EventDto>>) {
                upstream.subscribe(
                    ListNextConsumer(emitter),
                    ErrorConsumer(emitter),
                    CompleteAction(emitter),
                )
            }

            private class ListNextConsumer(private val emitter: FlowableEmitter<List<EventDto>>) :
                Consumer<List<EventDto>> {

                @Override
                override fun accept(t: List<EventDto>) {
                    with(emitter) {
                        onNext(t)
                        // Completing right after the first list makes this stream emit at most one
                        // list.
                        onComplete()
                    }
                }
            }

            private class ErrorConsumer(private val emitter: FlowableEmitter<List<EventDto>>) :
                Consumer<Throwable> {

                @Override
                override fun accept(t: Throwable) {
                    emitter.onError(t)
                }
            }

            private class CompleteAction(private val emitter: FlowableEmitter<List<EventDto>>) :
                Action {

                @Override
                override fun run() {
                    emitter.onComplete()
                }
            }
        }
    }

    /**
     * Returns the list unchanged; flatMapIterable then emits its events one by one.
     */
    private object ListFlattener : Function<List<EventDto>, Iterable<EventDto>> {

        @Override
        override fun apply(t: List<EventDto>): Iterable<EventDto> {
            return flatten(t)
        }

        private fun flatten(events: List<EventDto>): Iterable<EventDto> {
            return events
        }
    }
}
