package com.selbero.azimov.map;

/**
 * What MapBaseFragment shows: the Google map or a custom provider's map.
 */
public enum MapType {
    GoogleMap,
    CustomMap
}
