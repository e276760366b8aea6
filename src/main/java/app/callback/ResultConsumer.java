package app.callback;

/**
 * A provider for result callbacks.
 *
 * @param <V> The callback type
 */
public interface ResultConsumer<V extends CallbackBase> {

    /**
     * Subscribe to the callbacks for the provider.
     *
     * @param callbackBase Subscriber for callbacks.
     */
    void subscribe(V callbackBase);

    /**
     * Cancel any subscriptions to this provider.
     */
    void cancel();
}
