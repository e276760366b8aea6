/*
 * Lists the venues whose beacons the range monitor currently reports as active, and reloads
 * whenever a bus event says that set changed. Its empty view carries a toggle that turns beacon
 * ranging on or off. Turning it on first checks location permission; when that is denied, it asks
 * for it with request code 5, and onRequestPermissionsResult turns the answer back into a toggle
 * change. The toggle is hidden when it is created, and updateEmptyState shows it only while
 * ranging is off or the list is empty.
 */
package com.selbero.azimov.fragments;

import com.selbero.azimov.agenda.MessageBuilder;
import com.selbero.azimov.agenda.MessageDuration;
import android.Manifest;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.DrawableIds;
import com.selbero.azimov.LayoutIds;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.ViewIds;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.events.beacon.ActiveDevicesChangedEvent;
import com.selbero.azimov.permission.PermissionManager;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.SqlCursorLoader;

import app.beacon.BeaconServiceConfig;
import app.component.shortcut.ProductManager;
import app.config.SemanticStrings;
import app.config.SettingsKt;
import com.squareup.otto.Subscribe;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FavoritesLocationFragment extends FavoritesListFragment
{
    /**
     * Beacon config
     */
    private BeaconServiceConfig beaconConfig = ProductManager.getInstance().getComponent(BeaconServiceConfig.class);

    /**
     * Permission manager
     */
    private PermissionManager permissions;

    /**
     * Location toggle
     */
    private CompoundButton locationToggle;

    public FavoritesLocationFragment() {
        // From Android 10 (API 29), background location is a separate permission, so it is added
        // to the set the manager checks and requests; earlier versions need only fine location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new PermissionManager(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            );
        }
        else {
            permissions = new PermissionManager(
                    Manifest.permission.ACCESS_FINE_LOCATION
            );
        }
    }

    /**
     * Handle location toggle
     * @param button the button
     * @param checked whether the toggle is checked
     */
    private void handleLocationToggle(CompoundButton button, boolean checked) {
        if (checked) {
            // Only fine location decides the branch here, whatever set the manager holds.
            switch (permissions.checkPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION))
            {
                // There is no break, so after the snackbar this case falls through to ALL_GRANTED
                // and a partial grant still enables ranging.
                case PARTIAL_GRANTED:
                    MessageBuilder
                        .create()
                        .setMessage(StringIds.android_location_services_msg_android_q_partial)
                        .setDuration(MessageDuration.SnackbarDuration.LONG)
                        .show();

                case ALL_GRANTED:
                    beaconConfig.getRangingToggle().enable();
                    break;

                case DENIED:
                    // The toggle is unticked at once and is ticked again only when the permission
                    // result comes back granted.
                    button.setChecked(false);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // The request code 5 must match the one checked in
                        // onRequestPermissionsResult.
                        permissions.requestWithRationaleRes(
                            StringIds.android_location_services_msg_android_q,
                            this,
                            5
                        );
                    }
                    else {
                        permissions.requestWithRationaleRes(
                            StringIds.android_location_services_msg,
                            this,
                            5
                        );
                    }

                    break;
            }
        }
        else {
            beaconConfig.getRangingToggle().disable();
        }
    }


    @Override
    public String getEmptyTitle() {
        return SemanticStrings.beaconInRangeTitle();
    }

    @Override
    protected void addMenuItems(Menu menu) {
    }

    @Override
    protected void showEmptyState(View view) {
        super.showEmptyState(view);

        locationToggle = view.findViewById(ViewIds.locationToggle);
        locationToggle.setText(SemanticStrings.aroundMeToggle());
        // The state is set before the listener is attached, so restoring it does not run
        // handleLocationToggle; the toggle shows as on only if permissions are held and ranging is
        // already enabled.
        locationToggle.setChecked(permissions.hasPermissions() && beaconConfig.getRangingToggle().isEnabled());
        locationToggle.setOnCheckedChangeListener((button, checked) -> handleLocationToggle(button, checked) );
        // Hidden until updateEmptyState knows whether ranging is on and whether any venue arrived.
        locationToggle.setVisibility(View.GONE);
    }

    @Override
    protected void updateEmptyState(boolean anyData) {
        super.updateEmptyState(anyData);

        // Null until showEmptyState has found the toggle in the inflated layout.
        if (locationToggle != null) {
            // It is shown while ranging is off or no venue is listed.
            locationToggle.setVisibility(!beaconConfig.getRangingToggle().isEnabled()
                    || !anyData
                    ? View.VISIBLE
                    : View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentAroundMe, container, false);
        // The empty view and toggle are wired straight after inflation, before any data loads.
        showEmptyState(view);
        return view;
    }

    @Override
    public Drawable getEmptyIcon() {
        return ContextCompat.getDrawable(requireActivity(), DrawableIds.aroundMeEmptyIcon);
    }

    @Override
    protected SqlCursorLoader createDataSource() {
        // Active devices are reduced to a set of serials, so entries with the same serial count
        // once; an empty device list gives an empty set.
        List<Venue> venues = beaconConfig.getRangeMonitor().getActiveDevices();

        Set<Long> serials = new HashSet<>();

        for (Venue venue: venues) {
            serials.add(venue.getSerial());
        }

        return Venue.buildVenuesBySerialsLoader(getAppContext(), serials);
    }

    @Override
    public String getEmptySubtitle() {
        // No subtitle is shown under the empty title.
        return null;
    }

    @Override
    protected void updateTitle() {
        // Ignore the title
    }

    @Override
    protected void openDetails(long venueId) {
        // Open the venue
        Venue venue = new Venue(venueId);
        NavigationRequest request = new NavigationRequest(venue);
        // The venue opens on the tab that the app settings give for venues opened from this
        // screen.
        request.setTab(SettingsKt.getAroundMeVenueDefaultTab());
        ActionDispatcher.post(request);
    }

    @Override
    protected boolean isAnalyticsEnabled() {
        return true;
    }

    protected boolean showLocationToggle() {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissionsRequested,
                                           int[] result)
    {
        super.onRequestPermissionsResult(requestCode, permissionsRequested, result);

        if (requestCode == 5) {
            // As in handleLocationToggle, only fine location decides the outcome.
            switch (permissions.checkResults(result, Manifest.permission.ACCESS_FINE_LOCATION)) {
                case PARTIAL_GRANTED:
                case ALL_GRANTED:
                    // Ticking the toggle fires its listener, which runs handleLocationToggle
                    // again. For example, deny, then grant in the dialog, then setChecked(true)
                    // leads to ALL_GRANTED and ranging is enabled.
                    locationToggle.setChecked(true);
                    break;

                case DENIED:
                    // The toggle stays unticked, as handleLocationToggle left it before the
                    // request.
                    permissions.showDeniedResults(result, getActivity());
                    break;
            }
        }
    }

    @Subscribe
    public void onInRangeBeaconActionsChanged(ActiveDevicesChangedEvent event) {
        // Rebuilds the list from the current active devices. The event arrives through
        // MainThreadBus, on which BaseConnectionFragment registers in onResume and unregisters in
        // onPause.
        startLoader();
    }
}
