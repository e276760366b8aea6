/*
 * Converts coordinates into Android and Maps location types, returning null when a coordinate is
 * missing or the stored GPS value is -1.
 */
package com.selbero.azimov.agenda;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import app.config.InfoConfig;

public final class LocationUtil {

    public static Location toLocation(Double latitude, Double longitude) {
        if (latitude != null && longitude != null) {
            Location location = new Location("");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            return location;
        }

        return null;
    }

    public static LatLng currentLatLng() {
        double lat = InfoConfig.getGpsLat();
        double lon = InfoConfig.getGpsLong();
        // A stored latitude or longitude of exactly -1 on either axis yields null.
        if (lat != -1d && lon != -1d) {
            return new LatLng(lat, lon);
        }
        return null;
    }
}
