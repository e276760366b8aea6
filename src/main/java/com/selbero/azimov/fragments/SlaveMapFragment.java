package com.selbero.azimov.fragments;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.model.d_2;
import com.google.android.gms.maps.model.e_2;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.answers.VenueMapController;
import com.selbero.azimov.contracts.MapController;
import com.selbero.azimov.contracts.MapEventListener;
import com.selbero.azimov.model.Venue;

import java.util.HashMap;
import java.util.Map;

public class SlaveMapFragment extends BasicMapFragment {

    protected MapEventListener markerListener = new MapEventListener() {
        // Keyed by venue serial, so each venue has at most one marker entry.
        private final Map<Long, d_2> markers = new HashMap<>();

        private void notifyMarkerClicked(d_2 selectedMarker) {

            // Every entry whose marker equals the clicked one dispatches its Venue. If nothing
            // matches, nothing is sent.
            for (Map.Entry<Long, d_2> entry : markers.entrySet()) {

                d_2 marker = entry.getValue();
                if (selectedMarker.equals(marker)) {

                    ActionDispatcher.send(new Venue(entry.getKey()));
                }
            }
        }

        private void setClickListener(c_2 googleMap){
            googleMap.o(marker -> notifyMarkerClicked(marker));
        }

        private void addMarker(e_2 markerOptions, long venueSerial, c_2 googleMap) {

            d_2 marker = googleMap.a(markerOptions);
            // When a venue moves again, its entry is replaced, and e() is called on the marker it
            // replaced.
            d_2 existedMarker = markers.put(venueSerial, marker);

            if (existedMarker != null) {
                existedMarker.e();
            }
        }

        @Override
        public void onMarkerMoved(e_2 markerOptions, long venueSerial) {
            withMap(googleMap -> addMarker(markerOptions, venueSerial, googleMap));
        }

        @Override
        public void onMapReset() {
            resetMap();
            // The click listener is set again after every reset.
            withMap(this::setClickListener);
        }
    };

    private final c_2.d_2 noOpListener = latLng -> {};

    private void setupMap(c_2 googleMap) {

        FragmentActivity activity = getActivity();
        if (activity != null) {

            // listener that does nothing
            googleMap.p(noOpListener);

            Pictured.init(activity);

            // set up the map
            Pictured.setUpMap(googleMap);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        withMap(this::setupMap);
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
        return new VenueMapController(this.venue, markerListener);
    }

    protected final boolean isSlaveSide() {
        Bundle args = getArguments();
        // This is false when the getArguments() bundle is null or its "side" value is missing or anything
        // other than "slave".
        return args != null && "slave".equals(args.getString("side"));
    }
}
