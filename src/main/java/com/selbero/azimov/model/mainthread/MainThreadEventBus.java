package com.selbero.azimov.model.mainthread;

import android.os.Handler;
import android.os.Looper;

import e.h.a.b_2;

/**
 * An extension of the {@link b_2} that ensures that {@link MainThreadEventBus#i(Object)} calls are always made on the main thread.
 */
public class MainThreadEventBus extends b_2 {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Calls already on the main thread are delivered synchronously. Other threads' events are
     * queued on the main looper, so they arrive later and in posting order.
     */
    @Override
    public void i(final Object event) {
        //Check if we are on the main thread, call immediately
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.i(event);
        } else {
            //Post on the main thread
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadEventBus.super.i(event);
                }
            });
        }
    }
}
