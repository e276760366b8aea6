/*
 * Adds to the Lifecycle defaults the calls a host makes to pass on an activity result, restore a
 * saved Bundle, set an adapter listener and ask whether the handler is available.
 */
package com.selbero.azimov.contracts;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.selbero.azimov.navigation.replace.FragmentReplaceInfo;

/**
 * retrieve the activity result.
 *
 */
public interface ActivityResultHandler extends Lifecycle {

    boolean isAvailable();

    void setAdapterListener(final FragmentReplaceInfo adapterListener);

    void restoreState(@NonNull final Bundle state);
    void handleActivityResult(final int requestCode, final int resultCode, final Intent content);
}
