package app.catalog.sort;

import com.pritelor.multievent.data.EventDTO;

import io.reactivex.FlowableTransformer;

/**
 * Turns event IDs into event objects.
 *
 * @see FlowableTransformer
 */
public interface EventMapSource extends FlowableTransformer<String, EventDTO> {
}
