package com.selbero.azimov.schedule;

/**
 * Payload-free marker posted on the bus when the push inbox changes.
 */
public class EmptyMarkerJ
{

}
