package app.component;

/**
 * Abstract class for tasks containing a payload.
 *
 * @param <T> the payload type
 */
public abstract class PayloadTask<T extends Payload> extends PayloadRunnable<T> {
}
