package app.catalog.sort;

import com.pritelor.multievent.data.EventDTO;

import io.reactivex.FlowableTransformer;
import io.reactivex.flowables.GroupedFlowable;

/**
 * Provider for constructing event sort pairs.
 */
public interface SortStrategy {

    /**
     * Groups events under section keys.
     *
     * @param kind     sort type
     * @return transformer from events to grouped events
     */
    FlowableTransformer<EventDTO, GroupedFlowable<SectionKey, EventDTO>> buildSections(SortKind kind);
}
