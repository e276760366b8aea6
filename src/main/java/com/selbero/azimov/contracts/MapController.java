/*
 * Holds a Google Maps GoogleMap, reports its zoom and LatLng position, and attaches to an
 * Activity.
 */
package com.selbero.azimov.contracts;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;

public interface MapController {
    void setMapCallback(com.google.android.gms.maps.GoogleMap mapCallback);

    float getZoom();

    LatLng getPosition();

    void attach(final Activity activity);
}
