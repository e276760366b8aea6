package app.core.tracking;

import com.google.android.gms.tasks.Task;

import app.component.Payload;

/**
 * The app's user tracking.
 */
public interface TrackingComponent extends Payload {

    /**
     * Completes once tracking can record.
     */
    Task<Void> whenReady();
}
