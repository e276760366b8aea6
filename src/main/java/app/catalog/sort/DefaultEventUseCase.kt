/*
 * Turns the data source's event list into reactive streams of single events, and saves or
 * refreshes events through that same source. Every read starts in getAllEvents, which takes the
 * first list the source emits, ends the stream after it, posts a PrivateEventsFlag and flattens
 * the list. Public reads then drop events with private codes, sorted reads order them and grouped
 * reads split them into sections. Writes and refreshes wrap the source's suspending calls in
 * Single or Completable.
 */
package app.catalog.sort

import app.catalog.CatalogProvider
import com.pritelor.multievent.data.EventDTO
import com.pritelor.multievent.data.RefreshResult
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.FlowableTransformer
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.flowables.GroupedFlowable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.functions.Action
import kotlinx.coroutines.rx2.asFlowable
import kotlinx.coroutines.rx2.rxCompletable
import kotlinx.coroutines.rx2.rxSingle
import org.reactivestreams.Publisher
import java.util.Date

/**
 * Observes and refreshes the events.
 *
 * @param component provides the event repository and the sort and group factories
 */
class DefaultEventUseCase(private val component: CatalogProvider) :
    EventRepository {

    /**
     * the sort strategy
     */
    private val eventSortFactory = component.createComparatorProvider()

    /**
     * The flag is posted once per subscription, before the list is flattened into single events.
     */
    private fun getAllEvents() : Flowable<EventDTO> {
        return component.eventDataSource
            .observeEvents()
            .asFlowable()
            .compose(LatestBackpressureTransformer)
            .map { PublishEventsListMapper.publishEvents(it) }
            .flatMapIterable { it }
    }

    private fun getPublicEvents() : Flowable<EventDTO> {
        return getAllEvents().filter(PublicEventFilter)
    }

    fun getEvents(eventSort: SortKind): Flowable<EventDTO> {
        // Flowable.sorted holds every event until upstream completes, so it can emit only because
        // getAllEvents ends after one list. For example, a list [c, a, b] is flattened, held, then
        // emitted as a, b, c.
        return getPublicEvents().sorted(eventSortFactory.comparatorFor(eventSort))
    }

    override fun observePublicEvents(): Flowable<EventDTO> {
        return getPublicEvents()
    }

    override fun observeGroupedEvents(eventSort: SortKind): Flowable<GroupedFlowable<SectionKey, EventDTO>> {
        // A section strategy is requested from component on every call and is applied to the
        // already sorted public events.
        return getEvents(eventSort).compose(
            component.createSortStrategy()
                .buildSections(eventSort)
        )
    }

    override fun refreshEventsWithEventRepositoryResult(): Single<RefreshResult> {
        // The suspending refresh runs on each subscription, and its RefreshResult becomes the
        // single value; a thrown exception becomes onError.
        return rxSingle {
            component.eventDataSource.refreshEvents()
        }
    }

    override fun markEventAccessed(eventDTO: EventDTO): Completable {
        // Saves a copy stamped with the current time, so the passed DTO keeps its old accessDate;
        // completes once saveEvent returns.
        return rxCompletable {
            component.eventDataSource
                .saveEvent(eventDTO.copy(accessDate = Date()))
        }
    }

    override fun getEventById(eventId: String): Maybe<EventDTO> {
        // Searches all events, private ones included, and completes empty when no id matches.
        return getAllEvents()
            .filter(EventIdMatcher(eventId))
            .firstElement()
    }

    override fun getEventsById(eventId: String): Flowable<EventDTO> {
        // An empty id gives a stream with no items; otherwise a missing id ends the stream with
        // NoSuchElementException from firstOrError.
        return if (eventId.isEmpty()) {
            Flowable.empty()
        }
        else {
            getAllEvents()
                .filter(EventIdFilter(eventId))
                .firstOrError()
                .toFlowable()
        }
    }

    override fun refreshEvents(): Single<Boolean> {
        return rxSingle {
            component.eventDataSource.hasEvents()
        }
    }

    private class EventIdMatcher(private val eventId : String) : Predicate<EventDTO> {
        override fun test(dto: EventDTO): Boolean {
            return (eventId == dto.id)
        }
    }

    private class EventIdFilter(private val eventId : String) : Predicate<EventDTO> {
        override fun test(dto: EventDTO): Boolean {
            return (eventId == dto.id)
        }
    }

    private object PublicEventFilter : Predicate<EventDTO> {
        override fun test(dto: EventDTO): Boolean {
            return (!dto.hasPrivateCodes())
        }
    }

    /**
     * Relays the upstream event list with latest-value backpressure.
     */
    private object LatestBackpressureTransformer :
        FlowableTransformer<List<EventDTO>, List<EventDTO>> {
        override fun apply(upstream: Flowable<List<EventDTO>>)
                : Publisher<List<EventDTO>> {
            // With LATEST, a list that arrives before downstream requests replaces any older
            // pending list.
            return Flowable.create(
                LatestFlowableCreator(upstream),
                BackpressureStrategy.LATEST
            )
        }

        private class LatestFlowableCreator constructor(
            private val upstream: Flowable<List<EventDTO>>
        ) : FlowableOnSubscribe<List<EventDTO>> {

            override fun subscribe(emitter: FlowableEmitter<List<EventDTO>>) {
                // Upstream is subscribed once per downstream subscriber; setDisposable makes
                // downstream cancellation dispose it.
                emitter.setDisposable(upstream.subscribe(
                    SuccessEmitter(emitter),
                    ErrorEmitter(emitter),
                    CompleteEmitter(emitter)
                ))
            }

            // Emits the list and completes right after it.
            private class SuccessEmitter(
                private val emitter: FlowableEmitter<List<EventDTO>>
            ) : Consumer<List<EventDTO>> {
                override fun accept(events: List<EventDTO>) {
                    emitter.onNext(events)
                    emitter.onComplete()
                }
            }

            private class ErrorEmitter(
                private val emitter: FlowableEmitter<List<EventDTO>>
            ) :
                Consumer<Throwable> {
                override fun accept(error: Throwable) {
                    // tryOnError drops an error that arrives after the emitter has terminated,
                    // instead of reporting it as undeliverable.
                    emitter.tryOnError(error)
                }
            }

            private class CompleteEmitter(
                private val emitter: FlowableEmitter<List<EventDTO>>
            ) :
                Action {
                override fun run() {
                    // If upstream ends without any list, the result is an empty stream.
                    emitter.onComplete()
                }
            }
        }
    }

    /**
     * Posts the private-events flag and passes the list on unchanged.
     */
    private object PublishEventsListMapper : Function<List<EventDTO>, List<EventDTO>> {
        override fun apply(t: List<EventDTO>): List<EventDTO> = publishEvents(t)
        fun publishEvents(events: List<EventDTO>) : List<EventDTO> {
            PrivateEventsFlag.publish(events)
            return events
        }
    }
}
