package app.catalog.sort;

import com.pritelor.multievent.data.EventDto;
import com.pritelor.multievent.data.RefreshResult;

import io.reactivex.flowables.GroupedFlowable;

/**
 * Source of section partitioned events.
 */
public interface EventSource {

    /**
     * @return stream of ungrouped events
     */
    io.reactivex.Flowable<EventDto> observeEvents();

    /**
     * @param kind sort key
     * @return stream of grouped events
     */
    io.reactivex.Flowable<GroupedFlowable<SectionKey, EventDto>> observeGroupedEvents(SortKind kind);

    /**
     * Same signature as in EventRepository; the refresh outcome arrives as a RefreshResult.
     */
    io.reactivex.Single<RefreshResult> refreshEventsWithEventRepositoryResult();
}
