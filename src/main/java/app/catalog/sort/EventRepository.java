package app.catalog.sort;

import com.pritelor.multievent.data.EventDto;
import com.pritelor.multievent.data.RefreshResult;

import io.reactivex.flowables.GroupedFlowable;

/**
 * Basic repository API for multi-event catalog events.
 */
public interface EventRepository {

    /**
     * @return stream of events
     */
    io.reactivex.Flowable<EventDto> observePublicEvents();

    /**
     * Builds an event stream broken down by a sort key.
     *
     * @param kind type of sort to apply
     * @return keyed stream
     */
    io.reactivex.Flowable<GroupedFlowable<SectionKey, EventDto>> observeGroupedEvents(SortKind kind);

    /**
     * The outcome of this refresh arrives as a RefreshResult instead of the Boolean returned by
     * refreshEvents.
     */
    io.reactivex.Single<RefreshResult> refreshEventsWithEventRepositoryResult();

    /**
     * @param event event to mark
     * @return completion of the update
     */
    io.reactivex.Completable markEventAccessed(EventDto event);

    /**
     * Retrieves a single event via the event ID.
     *
     * @param id event ID
     * @return event with the matching ID
     */
    io.reactivex.Maybe<EventDto> getEventById(String id);

    /**
     * @param ids event IDs
     * @return event stream
     */
    io.reactivex.Flowable<EventDto> getEventsById(String ids);

    /**
     * Reports only a Boolean, whereas refreshEventsWithEventRepositoryResult reports a
     * RefreshResult.
     */
    @Deprecated
    io.reactivex.Single<Boolean> refreshEvents();
}
