package app.catalog.sort;

import com.pritelor.multievent.data.EventDto;
import com.pritelor.multievent.data.RefreshResult;

import g.a.g0.b_2;

/**
 * Source of section partitioned events.
 */
public interface EventSource {

    /**
     * @return stream of ungrouped events
     */
    g.a.h_2<EventDto> observeEvents();

    /**
     * @param kind sort key
     * @return stream of grouped events
     */
    g.a.h_2<b_2<SectionKey, EventDto>> observeGroupedEvents(SortKind kind);

    /**
     * Same signature as in EventRepository; the refresh outcome arrives as a RefreshResult.
     */
    g.a.z<RefreshResult> refreshEventsWithEventRepositoryResult();
}
