/*
 * Refreshes a signed-in attendee, flushes any pending sync and fetches the schedule on resume, and
 * refreshes the attendee again on stop. It registers on the main-thread bus at pause or save, and
 * unregisters at restart or destroy. The activity is held weakly, so callbacks after it is
 * collected skip the work that needs it.
 */
package com.selbero.azimov.answers;

import android.app.Activity;
import android.os.Bundle;

import com.selbero.azimov.contracts.LifecycleListener;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.model.userdata.SyncState;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.TicketApi;

import java.lang.ref.WeakReference;

/**
 * Activity callbacks to handle the attendee data
 */
public class ActivityCallbacks implements LifecycleListener {

    /**
     * Each use checks for null, so this listener never keeps the activity alive.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Set only by registerOnce and cleared on unregistering, so pause followed by save registers
     * just once.
     */
    private boolean registered;

    public ActivityCallbacks(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onResume() {
        // A collected activity skips everything here, including the schedule fetch.
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        // refresh the attendee if one is signed in
        if (AttendeeApi.getInstance().hasAttendee()) {
            AttendeeApi.getInstance().refreshIfDue(activity);
        }

        // attempt another sync if a sync is pending
        if (SyncState.hasPendingSync()) {
            SyncState.flushPending();
        }

        // fetch the schedule
        TicketApi ticketApi = TicketApi.getInstance();
        ticketApi.fetchSchedule();
    }

    @Override
    public void onPause() {
        registerOnce();
    }

    private void registerOnce() {
        if (!registered) {
            MainThreadBus.register(this);
            registered = true;
        }
    }

    @Override
    public void onStop() {
        // reload the attendee if due
        if (AttendeeApi.getInstance().hasAttendee()) {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            AttendeeApi.getInstance().refreshIfDue(activity);
        }
    }

    @Override
    public void onRestart() {
        // Clearing the flag lets the next pause or save register again.
        MainThreadBus.unregister(this);
        registered = false;
    }

    @Override
    public void onSave(Bundle state) {
        registerOnce();
    }

    @Override
    public void onDestroy() {
        MainThreadBus.unregister(this);
        registered = false;
    }
}
