package app.catalog.sort;

import com.pritelor.multievent.data.EventDTO;
import com.pritelor.multievent.data.RefreshResult;

import io.reactivex.flowables.GroupedFlowable;

/**
 * Basic repository API for multi-event catalog events.
 */
public interface EventRepository {

    /**
     * @return stream of events
     */
    io.reactivex.Flowable<EventDTO> observePublicEvents();

    /**
     * Builds an event stream broken down by a sort key.
     *
     * @param kind type of sort to apply
     * @return keyed stream
     */
    io.reactivex.Flowable<GroupedFlowable<SectionKey, EventDTO>> observeGroupedEvents(SortKind kind);

    /**
     * The outcome of this refresh arrives as a RefreshResult instead of the Boolean returned by
     * refreshEvents.
     */
    io.reactivex.Single<RefreshResult> refreshEventsWithEventRepositoryResult();

    /**
     * @param event event to mark
     * @return completion of the update
     */
    io.reactivex.Completable markEventAccessed(EventDTO event);

    /**
     * Retrieves a single event via the event ID.
     *
     * @param id event ID
     * @return event with the matching ID
     */
    io.reactivex.Maybe<EventDTO> getEventById(String id);

    /**
     * @param ids event IDs
     * @return event stream
     */
    io.reactivex.Flowable<EventDTO> getEventsById(String ids);

    /**
     * Reports only a Boolean, whereas refreshEventsWithEventRepositoryResult reports a
     * RefreshResult.
     */
    @Deprecated
    io.reactivex.Single<Boolean> refreshEvents();
}
