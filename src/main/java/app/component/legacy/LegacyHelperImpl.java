/*
 * A feature gate named and keyed "legacy" that reports itself as neither enabled nor available, so
 * callers that check isEnabled or isAvailable pass over it.
 */
package app.component.legacy;

import android.app.Activity;

import app.base.FeatureCallback;
import app.callback.FeatureGate;
import com.selbero.azimov.contracts.BooleanCallback;
import com.selbero.azimov.contracts.BooleanStringCallback;

/**
 * The legacy social-friends feature, which this app does not offer: never available or enabled,
 * and every request ends unsuccessful.
 */
@Deprecated
public class LegacyHelperImpl implements FeatureGate {

    @Override
    public String getName() {
        return "legacy";
    }

    @Override
    public String getKey() {
        return "legacy";
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    /**
     * Unlike launch, request never calls its callback.
     */
    @Override
    public void request(Activity activity, FeatureCallback callback) {
    }

    @Override
    public void launch(Activity activity, BooleanCallback callback) {
        // launch is the only method that answers, and its answer is always false.
        callback.onResult(false);
    }

    @Override
    public void attach(Activity activity) {
    }

    /**
     * dispatch, register and unregister neither store nor call the callback they get.
     */
    @Override
    public void dispatch(BooleanStringCallback callback) {
    }

    @Override
    public void register(BooleanStringCallback callback) {
    }

    @Override
    public void unregister(BooleanStringCallback callback) {
    }
}
