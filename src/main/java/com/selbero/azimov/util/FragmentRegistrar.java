package com.selbero.azimov.util;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.selbero.azimov.model.mainthread.MainThreadBus;

/**
 * Registers a fragment's bus subscribers (BaseFragment, once its activity is created) until the
 * fragment is destroyed.
 */
public final class FragmentRegistrar {

    private FragmentRegistrar() {
    }

    public static void register(final Fragment fragment) {
        MainThreadBus.register(fragment);
        fragment.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                MainThreadBus.unregister(fragment);
            }
        });
    }
}
