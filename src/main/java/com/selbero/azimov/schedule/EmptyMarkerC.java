package com.selbero.azimov.schedule;

/**
 * Payload-free marker posted on the bus once the model caches have been cleared (ModelCache).
 */
public class EmptyMarkerC
{

}
