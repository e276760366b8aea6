/*
 * Receives a non-null map of String keys to String values.
 */
package com.selbero.azimov.contracts;

import androidx.annotation.NonNull;

import java.util.Map;

public interface ParamsCallback {
    void onValuesReady(@NonNull final Map<String, String> values);
}
