package app.catalog.sort;

import com.pritelor.multievent.data.EventDto;
import com.pritelor.multievent.data.RefreshResult;

import g.a.g0.b_2;

/**
 * Basic repository API for multi-event catalog events.
 */
public interface EventRepository {

    /**
     * @return stream of events
     */
    g.a.h_2<EventDto> observePublicEvents();

    /**
     * Builds an event stream broken down by a sort key.
     *
     * @param kind type of sort to apply
     * @return keyed stream
     */
    g.a.h_2<b_2<SectionKey, EventDto>> observeGroupedEvents(SortKind kind);

    /**
     * The outcome of this refresh arrives as a RefreshResult instead of the Boolean returned by
     * refreshEvents.
     */
    g.a.z<RefreshResult> refreshEventsWithEventRepositoryResult();

    /**
     * @param event event to mark
     * @return completion of the update
     */
    g.a.b_2 markEventAccessed(EventDto event);

    /**
     * Retrieves a single event via the event ID.
     *
     * @param id event ID
     * @return event with the matching ID
     */
    g.a.m_2<EventDto> getEventById(String id);

    /**
     * @param ids event IDs
     * @return event stream
     */
    g.a.h_2<EventDto> getEventsById(String ids);

    /**
     * Reports only a Boolean, whereas refreshEventsWithEventRepositoryResult reports a
     * RefreshResult.
     */
    @Deprecated
    g.a.z<Boolean> refreshEvents();
}
