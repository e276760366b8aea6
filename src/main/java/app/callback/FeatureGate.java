package app.callback;

import android.app.Activity;

import app.base.FeatureCallback;
import com.selbero.azimov.contracts.BooleanCallback;
import com.selbero.azimov.contracts.BooleanStringCallback;

/**
 * Interface for managing optional features in the application.
 *
 * <p>Each {@code FeatureGate} reports whether a feature is available and enabled, and how to
 * launch it. It also defines methods for registering and dispatching listeners via the
 * {@link BooleanStringCallback} interface.</p>
 *
 * @see BooleanCallback
 * @see BooleanStringCallback
 */
@Deprecated
public interface FeatureGate {
    /**
     * @return the feature name.
     */
    String getName();

    /**
     * @return the configuration key
     */
    String getKey();

    /**
     * @return true if this feature is enabled for the customer
     */
    boolean isEnabled();

    /**
     * @return true if this feature is available
     */
    boolean isAvailable();

    /**
     * Request that an optional feature be enabled
     *
     * @param activity The activity intiating the request.
     * @param callback The callback for this request.
     */
    void request(Activity activity, FeatureCallback callback);

    /**
     * Launches the feature.
     *
     * @param activity The activity launching the feature.
     * @param callback The callback for the launch.
     */
    void launch(Activity activity, BooleanCallback callback);

    /**
     * Attach the current activity to this.
     *
     * @param activity The current activity.
     */
    void attach(Activity activity);

    /**
     * Dispatch any events for this entitlement
     */
    void dispatch(BooleanStringCallback callback);

    /**
     * Registers a listener of the same callback type that dispatch takes. The interface is
     * deprecated, so new features should not build on it.
     */
    void register(BooleanStringCallback callback);

    /**
     * Removes a listener previously passed to register.
     */
    void unregister(BooleanStringCallback callback);

    /**
     * The options for this feature.
     */
    class Options {
        public Options(boolean available) {
        }
    }
}
