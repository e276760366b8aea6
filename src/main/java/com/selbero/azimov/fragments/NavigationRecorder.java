/*
 * A Task continuation that records the request as an external web page screen view once the task
 * it is chained to finishes.
 */
package com.selbero.azimov.fragments;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.selbero.azimov.agenda.updates.ExternalWebPageScreenView;
import com.selbero.azimov.agenda.updates.ScreenViewTracker;
import com.selbero.azimov.events.NavigationRequest;

/**
 * Tracks the screen view of an external link once tracking is ready.
 */
final class NavigationRecorder implements Continuation<Void, Void> {

    private final NavigationRequest request;

    NavigationRecorder(NavigationRequest request) {
        this.request = request;
    }

    @Override
    public Void then(Task<Void> task) {
        // The task is not read, so its result or failure does not stop the tracking.
        ScreenViewTracker.trackScreenViewAlternate(new ExternalWebPageScreenView(request));
        return null;
    }
}
