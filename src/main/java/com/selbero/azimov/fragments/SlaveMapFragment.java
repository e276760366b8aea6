/*
 * Shows venue markers on a Google map and turns a tap on a marker's info window into a navigation
 * request for that venue. The VenueMapController built in createMapController reports marker moves
 * and resets through markerListener, which applies them once getMapAsync hands over the map.
 * onActivityCreated likewise installs a no-op map click listener and attaches the controller. When
 * the arguments mark the slave side, isChecked pops the back stack instead of deferring to the
 * base class.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.answers.VenueMapController;
import com.selbero.azimov.contracts.MapController;
import com.selbero.azimov.contracts.MapEventListener;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.Venue;

import java.util.HashMap;
import java.util.Map;

public class SlaveMapFragment extends BasicMapFragment {

    protected MapEventListener markerListener = new MapEventListener() {
        // Holds one marker per venue serial, which lets an info-window tap be mapped back to its
        // venue.
        private final Map<Long, Marker> markers = new HashMap<>();

        private void notifyMarkerClicked(Marker selectedMarker) {

            // Scans every entry and compares markers with equals, posting a navigation request for
            // each entry whose marker matches.
            for (Map.Entry<Long, Marker> entry : markers.entrySet()) {

                Marker marker = entry.getValue();
                if (selectedMarker.equals(marker)) {

                    ActionDispatcher.post(new NavigationRequest(new Venue(entry.getKey())));
                }
            }
        }

        private void setClickListener(GoogleMap googleMap){
            googleMap.setOnInfoWindowClickListener(marker -> notifyMarkerClicked(marker));
        }

        private void addMarker(MarkerOptions markerOptions, long venueSerial, GoogleMap googleMap) {

            Marker marker = googleMap.addMarker(markerOptions);
            // When a venue moves again, its entry is replaced, and remove() is called on the marker it
            // replaced.
            Marker existedMarker = markers.put(venueSerial, marker);

            if (existedMarker != null) {
                existedMarker.remove();
            }
        }

        @Override
        public void onMarkerMoved(MarkerOptions markerOptions, long venueSerial) {
            // The marker is added later, once the map is available; nothing changes on the map
            // until then.
            getMapAsync(googleMap -> addMarker(markerOptions, venueSerial, googleMap));
        }

        @Override
        public void onMapReset() {
            // Recenters on the venue and installs the info-window click listener on the map again.
            centerOnVenue();
            getMapAsync(this::setClickListener);
        }
    };

    private final GoogleMap.OnMapClickListener noOpListener = latLng -> {};

    private void setupMap(GoogleMap googleMap) {

        FragmentActivity activity = getActivity();
        // With no activity nothing is set up, so the controller is neither attached nor given the
        // map.
        if (activity != null) {

            // listener that does nothing
            googleMap.setOnMapClickListener(noOpListener);

            mapController.attach(activity);

            // set up the map
            mapController.setMapCallback(googleMap);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMapAsync(this::setupMap);
    }

    @Override
    public boolean isChecked() {

        // On the slave side this returns true after getActivity().getSupportFragmentManager().popBackStackImmediate(), without calling super.
        if (isSlaveSide()) {
            getActivity().getSupportFragmentManager().popBackStackImmediate();

            return true;
        }

        return super.isChecked();
    }

    @Override
    protected MapController createMapController() {
        // The listener passed here is the route by which the controller's marker updates reach
        // this fragment's map.
        return new VenueMapController(this.venue, markerListener);
    }

    protected final boolean isSlaveSide() {
        Bundle args = getArguments();
        // This is false when the getArguments() bundle is null or its "side" value is missing or anything
        // other than "slave".
        return args != null && "slave".equals(args.getString("side"));
    }
}
