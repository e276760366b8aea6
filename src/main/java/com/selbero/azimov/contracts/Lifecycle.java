package com.selbero.azimov.contracts;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * This interface is implemented by components that do not have
 * their own lifecycle and rather rely on a host component to invoke their
 * lifecycle events.
 *
 */
public interface Lifecycle {
    default void onCreate() {
    }

    /**
     * The default returns false, so a component that does not override it never claims the back
     * press.
     */
    default boolean onBackPressed() {
        return false;
    }

    default void onCreateWithState(@Nullable final Bundle savedInstanceState) {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onRestore(@NonNull final Bundle state) {
    }

    default void onSave(@NonNull final Bundle state) {
    }

    default void onRestart() {
    }

    default void onDestroy() {
    }

    /**
     * Lifecycle events.
     */
    enum LifecycleEvent {
        create, restore, save, stop, start, restart, back, resume, pause, destroy
    }
}
