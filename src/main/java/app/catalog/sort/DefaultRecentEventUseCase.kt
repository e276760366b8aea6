/*
 * Streams recently accessed events. Each read takes the first event list from the data source,
 * keeps the events accessed after a threshold derived from the settings' day window, sorts them
 * and flattens them into single events. Grouped reads split that sorted stream into sections,
 * using a strategy built once at construction. Private events are not filtered out here, though a
 * PrivateEventsFlag is still posted for the full list.
 */
package app.catalog.sort

import app.catalog.CatalogProvider
import com.pritelor.multievent.data.EventDTO
import com.pritelor.multievent.data.RefreshResult
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.FlowableTransformer
import io.reactivex.Single
import io.reactivex.flowables.GroupedFlowable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlinx.coroutines.rx2.asFlowable
import kotlinx.coroutines.rx2.rxSingle
import org.reactivestreams.Publisher
import java.util.Calendar
import java.util.Date

class DefaultRecentEventUseCase(
    private val component: CatalogProvider,
    private val calendar : Calendar
) :
    EventSource {

    /**
     * the sort strategy
     */
    private val eventSortFactory = component.createComparatorProvider()

    /**
     * the group strategy
     */
    private val eventGroupFactory = component.createSortStrategy()

    override fun observeEvents(): Flowable<EventDTO> {
        // The ungrouped stream always uses the fixed SortKind(3).
        return getEvents(
            SortKind(3)
        )
    }

    override fun observeGroupedEvents(eventSort: SortKind): Flowable<GroupedFlowable<SectionKey, EventDTO>> {
        return getEvents(eventSort)
            .compose(eventGroupFactory.buildSections(eventSort))
    }

    override fun refreshEventsWithEventRepositoryResult(): Single<RefreshResult> {
        // Runs the suspending refresh on each subscription and emits its RefreshResult.
        return rxSingle {
            component.eventDataSource.refreshEvents()
        }
    }

    /**
     * Events accessed after the recent-events threshold, sorted by [eventSort].
     */
    fun getEvents(eventSort: SortKind): Flowable<EventDTO> {
        // The threshold is computed when getEvents is called, not at subscription, and uses the
        // time stored in the injected Calendar. Example: a calendar at 1,000,000,000 ms and a
        // window of 86,400,000 ms give a threshold of 913,600,000 ms.
        val accessDateThreshold = Date(calendar.getTimeInMillis() - component.createSettings().getDayWindowMillis())
        return component.eventDataSource
            .observeEvents()
            .asFlowable()
            .compose(LatestBackpressureTransformer)
            .map {
                // The flag reflects the whole list, before the recency filter drops anything.
                PrivateEventsFlag.publish(it)
                it.filter {
                    // The comparison is strictly after. An event accessed exactly at the
                    // threshold, or with a null accessDate, is dropped; one accessed at
                    // 950,000,000 ms is kept.
                    it.accessDate?.after(accessDateThreshold) ?: false
                }.sortedWith(eventSortFactory.comparatorFor(eventSort))
            }
            .flatMapIterable { it }
    }

    /**
     * Relays the upstream event list with latest-value backpressure.
     */
    private object LatestBackpressureTransformer :
        FlowableTransformer<List<EventDTO>, List<EventDTO>> {
        override fun apply(upstream: Flowable<List<EventDTO>>): Publisher<List<EventDTO>> {
            // LATEST keeps only the newest list still waiting for a downstream request.
            return Flowable.create(
                LatestFlowableCreator(upstream), BackpressureStrategy.LATEST
            )
        }

        private class LatestFlowableCreator constructor(
            private val upstream: Flowable<List<EventDTO>>
        ) : FlowableOnSubscribe<List<EventDTO>> {

            override fun subscribe(emitter: FlowableEmitter<List<EventDTO>>) {
                emitter.setDisposable(upstream.subscribe(
                    SuccessEmitter(emitter),
                    ErrorEmitter(emitter),
                    CompleteEmitter(emitter)
                ))
            }

            // Emits the list and completes right after it.
            private class SuccessEmitter(private val emitter: FlowableEmitter<List<EventDTO>>) :
                Consumer<List<EventDTO>> {
                override fun accept(events: List<EventDTO>) {
                    emitter.onNext(events)
                    // Completing here ends the stream after the first list, so later source
                    // updates never reach getEvents.
                    emitter.onComplete()
                }
            }

            private class ErrorEmitter(private val emitter: FlowableEmitter<List<EventDTO>>) :
                Consumer<Throwable> {
                override fun accept(error: Throwable) {
                    // An error that arrives after completion is dropped by tryOnError rather than
                    // reported as undeliverable.
                    emitter.tryOnError(error)
                }
            }

            private class CompleteEmitter(private val emitter: FlowableEmitter<List<EventDTO>>) :
                Action {
                override fun run() {
                    emitter.onComplete()
                }
            }
        }
    }
}
