/*
 * Chooses an event comparator from a SortKind's numeric kind, building a new one around a utility
 * comparator on each call. Kind 3 orders by access date reversed, 2 by title, 1 by distance from a
 * DistanceSort's location, and every other value by start time.
 */
package app.catalog.sort;

import com.pritelor.multievent.data.EventDTO;

import app.util.comparator.CaseInsensitiveComparator;
import app.util.comparator.DateComparator;
import app.util.comparator.DistanceComparator;
import app.util.comparator.ZonedDateTimeComparator;

import java.util.Comparator;
import java.util.Date;

/**
 * Default comparator repository for various event sorts.
 */
public class SortComparators implements ComparatorProvider {

    private Comparator<EventDTO> dateComparator() {
        DateComparator comparator = new DateComparator();
        return (left, right) -> {
            Date leftDate = left.getAccessDate();
            // The arguments are swapped, so events come out in the reverse of DateComparator's
            // order.
            return comparator.compare(right.getAccessDate(), leftDate);
        };
    }

    private Comparator<EventDTO> nameComparator() {
        CaseInsensitiveComparator comparator = new CaseInsensitiveComparator();
        return (left, right) -> comparator.compare(left.getTitle(), right.getTitle());
    }

    private Comparator<EventDTO> distanceComparator(SortKind kind) {
        // The kind value alone is not enough: a plain SortKind(1) throws here, because only a
        // DistanceSort carries the coordinates.
        if (!(kind instanceof DistanceSort)) {
            throw new IllegalArgumentException("DistanceComparator expects DistanceSort");
        }
        DistanceSort distanceKind = (DistanceSort) kind;
        return new DistanceComparator(distanceKind.latitude, distanceKind.longitude);
    }

    private Comparator<EventDTO> startTimeComparator() {
        ZonedDateTimeComparator comparator = new ZonedDateTimeComparator();
        return (left, right) -> {
            return comparator.compare(left.getStartDateTime(), right.getStartDateTime());
        };
    }


    @Override
    public Comparator<EventDTO> comparatorFor(SortKind kind) {
        switch (kind.getKind()) {
            case 3:
                return dateComparator();
            case 2:
                return nameComparator();
            case 1:
                return distanceComparator(kind);
            default:
                // Kind 0, negative kinds and any unlisted value all end here.
                return startTimeComparator();
        }
    }
}
