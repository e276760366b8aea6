package com.selbero.azimov.model.mainthread;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * An extension of the {@link Bus} that ensures that {@link MainThreadEventBus#post(Object)} calls are always made on the main thread.
 */
public class MainThreadEventBus extends Bus {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Calls already on the main thread are delivered synchronously. Other threads' events are
     * queued on the main looper, so they arrive later and in posting order.
     */
    @Override
    public void post(final Object event) {
        //Check if we are on the main thread, call immediately
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            //Post on the main thread
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadEventBus.super.post(event);
                }
            });
        }
    }
}
