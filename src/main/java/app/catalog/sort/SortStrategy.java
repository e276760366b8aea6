package app.catalog.sort;

import com.pritelor.multievent.data.EventDto;

import g.a.g0.b_2;
import g.a.l_2;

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
    l_2<EventDto, b_2<SectionKey, EventDto>> buildSections(SortKind kind);
}
