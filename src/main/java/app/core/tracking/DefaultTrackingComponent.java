package app.core.tracking;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Tracking that is ready once the product has set up its components (onReady).
 */
public class DefaultTrackingComponent implements TrackingComponent {

    private final TaskCompletionSource<Void> ready = new TaskCompletionSource<>();

    @Override
    public void onReady() {
        ready.trySetResult(null);
    }

    @Override
    public Task<Void> whenReady() {
        return ready.getTask();
    }
}
