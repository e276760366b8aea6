package com.pritelor.core.fragment.radar;

import com.squareup.otto.Subscribe;
import app.beacon.BeaconServiceConfig;
import app.component.shortcut.ProductManager;
import com.platform.core.presenter.BasePresenter;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.events.beacon.ActiveDevicesChangedEvent;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.services.AppExecutors;
import com.selbero.azimov.services.SessionLiveService;

import java.util.List;

/**
 * Works out Venues or Radar mode from the venues in range on a background thread, then hands the
 * result to the view on the UI thread.
 */
public class RadarPresenter extends BasePresenter<RadarView> {

    /**
     * Holds the last event id seen for a single in-range venue
     */
    private long lastBeaconId = -1;

    /**
     * Holds the last state of the presenter
     */
    private RadarState.Mode lastMode = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration happens in attachView and removal only here. Beacon events can arrive while
        // no view is attached, so dispatch checks getView().
        MainThreadBus.unregister(this);
    }

    @Override
    public void attachView(RadarView view) {
        super.attachView(view);
        // Required for onInRangeBeaconActionsChanged to be called.
        MainThreadBus.register(this);
    }

    /**
     * Resolves the state and dispatches it on the main thread
     */
    private void resolveState(boolean force) {
        // Get component and in range venues
        List<Venue> venues = ProductManager.getInstance()
                .getComponent(BeaconServiceConfig.class)
                .getVenueMonitor()
                .getActiveDevices();

        // Create default state
        RadarState state = new RadarState(RadarState.Mode.Venues);

        // This mean that we have exactly 1 venue which is the constraint for us to show the
        // radar
        if (venues.size() == 1) {
            // Only exactly one venue in range gives Radar mode. Zero or several venues keep the
            // default Venues state.
            final Venue venue = venues.get(0);
            long eventId = venue.getCurrentEventSerial2();

            // -1 marks a venue with no current event, the same value lastBeaconId starts with.
            // Otherwise the current event is remembered in lastBeaconId and used as source.
            if (-1 == eventId) {
                // No event currently associated to this venue. Switch to Radar mode using
                // the venue as source
                state = new RadarState(RadarState.Mode.Radar,
                        SessionLiveService.sessionKey(venue));
            } else {
                // An event is associated to this venue, remember it and use it as source
                lastBeaconId = eventId;
                state = new RadarState(RadarState.Mode.Radar,
                        SessionLiveService.sessionKey(new Event(lastBeaconId)));
            }
        }

        // state is reassigned above, so the lambda needs this final copy.
        final RadarState finalState = state;

        // The view callbacks touch views, so they must run on the UI thread rather than on the
        // disk executor.
        UiUtils.runOnUiThread(() -> dispatchState(force, finalState));
    }

    /**
     * Dispatch the state to view if necessary, require main thread to work
     * @param force {@code true} to dispatch the state even if the mode is unchanged; {@code false}
     *                          otherwise
     * @param state the desired state
     */
    private void dispatchState(boolean force, RadarState state) {
        // lastMode starts as null, so the first dispatch always passes. Only the mode is compared,
        // so an unforced state with the same mode is dropped.
        if(!force && lastMode == state.getMode()) {
            // Not forced and the last mode is the same as the current one, ignore
            return;
        }

        final RadarView view = getView();

        // Means the view is attached and is ready to be used
        if(view != null) {
            // This is updated only when a view actually received the state. While detached, the
            // next state of that mode still goes through.
            lastMode = state.getMode();
            // Dispatch the result then complete
            view.onNext(state);
            view.onComplete();
        }
    }

    /**
     * Refreshes the state on a background thread
     */
    public void refresh(final boolean triggerSubscription) {
        // onSubscribe runs on the caller's thread before the background work starts. The same flag
        // also forces the dispatch.
        final RadarView view = getView();

        if(triggerSubscription && view != null) {
            view.onSubscribe();
        }

        // Move the execution to background thread
        AppExecutors.getDisk().execute(() -> resolveState(triggerSubscription));
    }

    /**
     * Listening to required changes
     * @param event the change event
     */
    @Subscribe
    public void onInRangeBeaconActionsChanged(ActiveDevicesChangedEvent event) {
        // Refresh the state when in range beacons / actions has changed
        refresh(false);
    }
}
