/*
 * Receives a moved marker's MarkerOptions with a long timestamp, and is told when the map resets.
 */
package com.selbero.azimov.contracts;

public interface MapEventListener
{
    void onMarkerMoved(com.google.android.gms.maps.model.MarkerOptions marker, long timestamp);
    void onMapReset();
}
