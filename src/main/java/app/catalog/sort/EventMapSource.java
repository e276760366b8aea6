package app.catalog.sort;

import com.pritelor.multievent.data.EventDto;

import g.a.l_2;

/**
 * Turns event IDs into event objects.
 *
 * @see l_2
 */
public interface EventMapSource extends l_2<String, EventDto> {
}
