package com.selbero.azimov.schedule;

/**
 * Payload-free marker posted on the bus to retry the schedule database download.
 */
public class EmptyMarkerL
{

}
