package app.component;

/**
 * Runnable that hands its payload to {@link #handle}.
 */
public abstract class PayloadRunnable<T> implements Runnable {
    private T payload;

    public final void setPayload(T payload) {
        this.payload = payload;
    }

    /**
     * Final so every run goes through handle with the most recently set payload, or null.
     */
    @Override
    public final void run() {
        this.handle(this.payload);
    }

    /**
     * Handles the payload set through {@link #setPayload}.
     *
     * @param payload the payload, may be null if none was set
     */
    protected abstract void handle(T payload);
}
