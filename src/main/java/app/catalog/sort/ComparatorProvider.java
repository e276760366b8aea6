package app.catalog.sort;

import com.pritelor.multievent.data.EventDTO;

import java.util.Comparator;

/**
 * Provides default comparators for various multi-event sort needs.
 */
public interface ComparatorProvider {

    /**
     * Retrieves the default comparator for the given kind.
     *
     * @param kind sort parameter
     * @return comparator with desired sort properties
     */
    Comparator<EventDTO> comparatorFor(SortKind kind);
}
