package app.catalog.sort;

import com.pritelor.multievent.data.EventDto;

import io.reactivex.FlowableTransformer;

/**
 * Turns event IDs into event objects.
 *
 * @see FlowableTransformer
 */
public interface EventMapSource extends FlowableTransformer<String, EventDto> {
}
