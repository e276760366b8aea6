package com.selbero.azimov.fragments;

import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The list adapters of the screens alive, held weakly so a screen going away frees its adapter.
 */
public final class AdapterRegistry {

    private static final List<WeakReference<BaseAdapter>> adapters = new ArrayList<>();

    private AdapterRegistry() {
    }

    public static synchronized void register(BaseAdapter adapter) {
        for (int i = adapters.size() - 1; i >= 0; i--) {
            if (adapters.get(i).get() == null) {
                adapters.remove(i);
            }
        }
        adapters.add(new WeakReference<>(adapter));
    }
}
