/*
 * Fans each setValue call out to every registered store, running the loop as one task on the
 * executor given at construction.
 */
package app.preferences.store.settings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Hands each value to the registered stores on the given executor.
 */
public class DefaultSettings implements Settings {

    private final Executor executor;

    /**
     * A copy-on-write list lets register run while a task iterates: the iteration works on a
     * snapshot and never throws ConcurrentModificationException.
     */
    private final List<Store> stores = new CopyOnWriteArrayList<>();

    public DefaultSettings(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void register(Store store) {
        stores.add(store);
    }

    @Override
    public void setValue(String key, String value) {
        // The store list is read when the task runs, not when setValue is called, so a store
        // registered in between still gets the value.
        executor.execute(() -> {
            for (Store store : stores) {
                store.setValue(key, value);
            }
        });
    }
}
