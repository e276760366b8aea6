/*
 * Turns a stream of events into labelled sections for the catalog list, picking the layout from
 * the sort kind passed to buildSections. Kind 0 splits events by date into featured, today,
 * upcoming and past sections. Kind 2 buckets them by the first character of the title, and any
 * other kind puts every event in one unlabelled group. Both real layouts first collect the whole
 * stream into a list, then build one grouped flowable per section and concatenate them. Section
 * order is therefore set by that concatenation, not by SectionKey ordering.
 */
package app.catalog.sort;

import com.pritelor.multievent.data.EventDTO;
import com.selbero.azimov.agenda.UiUtils;

import app.catalog.CatalogStrings;
import app.util.comparator.CaseInsensitiveComparator;
import app.util.comparator.ZonedDateTimeComparator;

import io.reactivex.FlowableTransformer;
import io.reactivex.flowables.GroupedFlowable;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Sort strategy implementation for the general catalog.
 */
public class CatalogSortStrategy implements SortStrategy {

    /**
     * Supplies the current date/time for a time zone.
     */
    public interface ZoneClock {

        /**
         * Provides the current date/time for a particular time zone.
         *
         * @param to time zone ID
         * @return current date/time in a time zone
         */
        ZonedDateTime atZone(ZoneId to);
    }

    private final CatalogStrings strings;
    /**
     * Asked for the current time once per non-featured event, in that event's own zone.
     */
    private final ZoneClock clock;

    /**
     * Sort strategy with catalog strings for labelling.
     *
     * @param strings catalog string
     * @param clock   source of the current time
     */
    public CatalogSortStrategy(CatalogStrings strings, ZoneClock clock) {
        this.strings = strings;
        this.clock = clock;
    }

    /**
     * Sorts the given list in place by title, so the caller's list is reordered. It then buckets
     * each event under its uppercased first letter, or "#" for any other first character. The
     * LinkedHashMap keeps first-seen order, so sections follow the sorted titles. For example,
     * "apple" and "Avocado" share "A", while "9 Lives" goes to "#".
     */
    private List<io.reactivex.Flowable<GroupedFlowable<SectionKey, EventDTO>>> groupByLetter(List<EventDTO> events) {
        List sections = new LinkedList<>();
        Map<String, LinkedList<EventDTO>> eventsByLetter = new LinkedHashMap<>();
        CaseInsensitiveComparator comparator = new CaseInsensitiveComparator();
        Collections.sort(events, (left, right) -> {
            return comparator.compare(left.getTitle(), right.getTitle());
        });
        for (EventDTO event : events) {
            String title = event.getTitle();
            // Events whose title UiUtils.isNotEmpty rejects are placed in no section and drop out
            // of the output.
            if (UiUtils.isNotEmpty(title)) {
                char firstChar = title.charAt(0);
                final String section;
                if (Character.isAlphabetic(firstChar)) {
                    section = String.valueOf(firstChar).toUpperCase();
                } else {
                    section = "#";
                }
                if (!eventsByLetter.containsKey(section)) {
                    eventsByLetter.put(section, new LinkedList<>());
                }
                eventsByLetter.get(section).addLast(event);
            }
        }
        for (String key : eventsByLetter.keySet()) {
            sections.add(io.reactivex.Flowable.fromIterable(eventsByLetter.get(key))
                    .groupBy(letterKeyFunction()));
        }
        return sections;
    }

    private io.reactivex.functions.Function<EventDTO, SectionKey> letterKeyFunction() {
        // One "#" key is shared by all non-letter titles; a fresh key per letter still groups
        // correctly, because SectionKey equality compares label and order.
        SectionKey nonAlphanumericKey = new SectionKey("#");
        return event -> {
            String title = event.getTitle();
            if (UiUtils.isNotEmpty(title)) {
                char firstChar = title.charAt(0);
                if (Character.isLetter(firstChar)) {
                    return new SectionKey(String.valueOf(firstChar).toUpperCase());
                } else {
                    return nonAlphanumericKey;
                }
            }
            return null;
        };
    }

    private FlowableTransformer<EventDTO, GroupedFlowable<SectionKey, EventDTO>> upcomingSections() {
        return events -> {
            return sectionsByLetter(events);
        };
    }

    private FlowableTransformer<EventDTO, GroupedFlowable<SectionKey, EventDTO>> pastSections() {
        return events -> {
            return sectionsByDate(events);
        };
    }

    private FlowableTransformer<EventDTO, GroupedFlowable<SectionKey, EventDTO>> emptySections() {
        return events -> {
            // Every event maps to a null key, so the output is a single group with no section
            // label.
            return events.groupBy(event -> null);
        };
    }

    private org.reactivestreams.Publisher sectionsByLetter(io.reactivex.Flowable<EventDTO> events) {
        // toList waits for the upstream to complete, so no section is emitted until all events
        // have arrived.
        return events.toList().toFlowable().flatMap(eventList -> {
            return wrapLetterSections(eventList);
        });
    }

    private org.reactivestreams.Publisher sectionsByDate(io.reactivex.Flowable<EventDTO> events) {
        return events.toList().toFlowable().flatMap(eventList -> {
            return splitByStatus(eventList);
        });
    }

    private org.reactivestreams.Publisher wrapLetterSections(List<EventDTO> events) throws Exception {
        return io.reactivex.Flowable.concat(groupByLetter(events));
    }

    private org.reactivestreams.Publisher splitByStatus(List<EventDTO> events) throws Exception {
        // Headers by list: featured events come first with no header, events running today get the
        // today label, future events the upcoming label and past events the past label.
        SectionKey ongoing = new SectionKey(strings.getTodayLabel());
        SectionKey upcoming = new SectionKey(strings.getUpcomingLabel());
        SectionKey past = new SectionKey(strings.getPastLabel());

        // Kept as four lists because concat later emits them in this order; groupBy over an empty
        // list emits nothing, so a section with no events gets no header.
        List<EventDTO> allDayEvents = new LinkedList<>();
        List<EventDTO> ongoingEvents = new LinkedList<>();
        List<EventDTO> upcomingEvents = new LinkedList<>();
        List<EventDTO> expiredEvents = new LinkedList<>();
        for (EventDTO event : events) {
            if (event.isFeatured()) {
                allDayEvents.add(event);
                continue;
            }
            // Today is taken in the event's own time zone, so events in different zones can be
            // judged against different dates.
            ZonedDateTime zonedNow = clock.atZone(event.getTimeZone());
            LocalDate today = zonedNow.toLocalDate();
            LocalDate startDate = event.getStartDateTime().toLocalDate();
            LocalDate endDate = event.getEndDateTime().toLocalDate();
            // With today as day D, an event ending on D-1 is past and one starting on D+1 is
            // upcoming. One spanning D-2 to D, or starting and ending on D, lands in the today
            // list.
            if (endDate.compareTo(today) < 0) {
                expiredEvents.add(event);
            } else if (startDate.compareTo(today) > 0) {
                upcomingEvents.add(event);
            } else {
                ongoingEvents.add(event);
            }
        }
        ZonedDateTimeComparator zonedDateTimeComparator = new ZonedDateTimeComparator();
        // Past events: latest start first
        Collections.sort(expiredEvents, (left, right) -> {
            return zonedDateTimeComparator.compare(right.getStartDateTime(), left.getStartDateTime());
        });
        // Lists are passed in as featured, today, future, past, and each event's key is the header
        // of its list (a null key: no header).
        return io.reactivex.Flowable.concat(io.reactivex.Flowable.fromIterable(allDayEvents)
                        .groupBy(event -> (SectionKey) null),
                io.reactivex.Flowable.fromIterable(ongoingEvents)
                        .groupBy(event -> ongoing),
                io.reactivex.Flowable.fromIterable(upcomingEvents)
                        .groupBy(event -> upcoming),
                io.reactivex.Flowable.fromIterable(expiredEvents)
                        .groupBy(event -> past));
    }

    @Override
    public FlowableTransformer<EventDTO, GroupedFlowable<SectionKey, EventDTO>> buildSections(SortKind kind) {
        // Only kinds 0 and 2 have a layout; every other value, including 1 and 3, falls through to
        // a single unlabelled group.
        switch (kind.getKind()) {
            case 0:
                return pastSections();
            case 2:
                return upcomingSections();
        }
        return emptySections();
    }
}
