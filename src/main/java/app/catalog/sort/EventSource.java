package app.catalog.sort;

import com.pritelor.multievent.data.EventDTO;
import com.pritelor.multievent.data.RefreshResult;

import io.reactivex.flowables.GroupedFlowable;

/**
 * Source of section partitioned events.
 */
public interface EventSource {

    /**
     * @return stream of ungrouped events
     */
    io.reactivex.Flowable<EventDTO> observeEvents();

    /**
     * @param kind sort key
     * @return stream of grouped events
     */
    io.reactivex.Flowable<GroupedFlowable<SectionKey, EventDTO>> observeGroupedEvents(SortKind kind);

    /**
     * Same signature as in EventRepository; the refresh outcome arrives as a RefreshResult.
     */
    io.reactivex.Single<RefreshResult> refreshEventsWithEventRepositoryResult();
}
